/*
 * Empty Serializable base class, so subclasses are Serializable without declaring it themselves.
 */
package com.zennevo.columbusserver.bean.request;

import java.io.Serializable;

public class BaseParam implements Serializable {
	private static final long serialVersionUID = -576644236313834708L;

}
