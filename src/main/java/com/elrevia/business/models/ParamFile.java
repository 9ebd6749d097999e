package com.elrevia.business.models;

import java.io.File;

/**
 * A multipart file part: the form key and the file sent under it.
 */
public class ParamFile
{
	private String key;
	private File file;

	public ParamFile(String key, File file)
	{
		this.key = key;
		this.file = file;
	}

	public String getKey()
	{
		return key;
	}

	public File getFile()
	{
		return file;
	}

}
