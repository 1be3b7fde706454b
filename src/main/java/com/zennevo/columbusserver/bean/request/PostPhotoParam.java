/*
 * Photo upload request giving an id, a key, a photo string, a local file and a suffix.
 */
package com.zennevo.columbusserver.bean.request;

import java.io.File;

public class PostPhotoParam extends BaseParam {
	/**
	 * The only request class here that declares its own serialVersionUID; the java.io.File field
	 * is itself Serializable.
	 */
	private static final long serialVersionUID = 8287860167869575010L;

	public int id;
	public String userkey;
	public String photo;
	public File file;
	public String suffix;

}
