// Stand-in for the Baidu Map SDK's SearchResult: only the error kind the app compares against.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
