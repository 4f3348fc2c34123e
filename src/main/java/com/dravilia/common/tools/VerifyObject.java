package com.dravilia.common.tools;

//实现类将实现该接口，表示该实现类需对该对象的数据进行校验，确定数据是否合法
public interface VerifyObject {

	//实现类需实现该方法，对该对象的数据进行校验
	boolean isObjectValid ();
	

}
