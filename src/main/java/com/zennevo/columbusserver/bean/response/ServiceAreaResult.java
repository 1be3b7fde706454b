/*
 * Service-area reply whose list elements reuse the request-side UpdateAreaParam type.
 */
package com.zennevo.columbusserver.bean.response;

import com.zennevo.columbusserver.bean.request.UpdateAreaParam;

import java.util.ArrayList;

public class ServiceAreaResult extends BaseResult {
 public ArrayList<UpdateAreaParam> data;
 
}
