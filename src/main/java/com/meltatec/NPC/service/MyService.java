/*
 * Declares a JCommonService subclass that adds nothing, inheriting all behavior unchanged.
 */
package com.meltatec.NPC.service;

import cn.jpush.android.service.JCommonService;

public class MyService extends JCommonService {
}
