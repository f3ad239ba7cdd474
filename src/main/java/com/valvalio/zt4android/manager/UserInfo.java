package com.valvalio.zt4android.manager;

import com.valvalio.zt4android.domain.UserVO;

/**
 * 当前用户信息(号码、密码为3DES密文)，字段同登录用户 UserVO
 */
public class UserInfo extends UserVO {

}
