/*
 * Marks a field for ViewInjector with the view id to look up; runtime retention lets reflection
 * read it.
 */
package com.cyvotor.easyshare.util.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewId {
    int viewId();
}
