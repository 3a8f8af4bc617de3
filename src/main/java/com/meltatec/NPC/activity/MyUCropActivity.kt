package com.meltatec.NPC.activity

import com.yalantis.ucrop.UCropActivity

/** 头像裁剪页，裁剪结果以 UCrop.REQUEST_CROP 返回 WebViewActivity */
class MyUCropActivity : UCropActivity()
