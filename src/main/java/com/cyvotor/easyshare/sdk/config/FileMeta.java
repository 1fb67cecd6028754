/*
 * Serializable description of a file, with its name, path, size, kind, state and checksum kept as
 * public mutable fields.
 */
package com.cyvotor.easyshare.sdk.config;

import java.io.Serializable;

/**
 * 文件的基本信息
 */
public class FileMeta implements Serializable {
	private static final long serialVersionUID = -3785090917168325357L;

	/**
	 * 文件名称
	 */
	public String name;
	/**
	 * 文件的全路径名
	 */
	public String path;
	/**
	 * 文件大小
	 */
	public long size;
	/**
	 * 文件类型
	 */
	public int kind;

	/**
	 * 文件状态
	 */
	public int state;

	/**
	 * 校验码
	 */
	public String checksum;

	/**
	 * Equality compares size, name, path and kind only, so two metas that differ only in state or
	 * checksum are equal.
	 */
	@Override
	public boolean equals(Object o) {
		FileMeta fileMeta = (FileMeta) o;
		return fileMeta != null && fileMeta.size == this.size
                && fileMeta.name.equals(this.name) && fileMeta.path.equals(this.path)
                && fileMeta.kind == this.kind;
	}

	/**
	 * The hash is the low 32 bits of size; equal metas share a size, so their hashes match.
	 */
	@Override
	public int hashCode() {
		return (int) this.size;
	}
}
