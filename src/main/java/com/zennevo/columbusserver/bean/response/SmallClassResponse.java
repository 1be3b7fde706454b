/*
 * Reply whose data is a list of the ClassroomResponse.Smallclasses type.
 */
package com.zennevo.columbusserver.bean.response;

import java.util.List;

public class SmallClassResponse extends BaseResult {

	public List<ClassroomResponse.Smallclasses> data;
}
