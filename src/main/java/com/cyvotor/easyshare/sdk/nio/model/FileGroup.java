/*
 * Named group holding an id and a list of FileInfo entries that starts empty.
 */
package com.cyvotor.easyshare.sdk.nio.model;

import java.util.ArrayList;
import java.util.List;

public class FileGroup {
    public long id;
    public String name;
    public List<FileInfo> files = new ArrayList<>();
}
