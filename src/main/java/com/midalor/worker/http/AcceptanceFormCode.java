package com.midalor.worker.http;

public interface AcceptanceFormCode {
    //	上传图片 IU001  编号
    String CODE_KEY_IMAGE_URL = "DBCL001";

    //	地板类型 LX001  编号
    String CODE_KEY_FLOOR_TYPE = "DBCL002";

    //地板总数*(下单人填写)  NF001  编号
    String CODE_KEY_FLOOR_TOTAL = "DBCL004";

    //踢脚线类型 LX001  编号
    String CODE_KEY_SKIRTING_TYPE = "DBCL006";

    //	踢脚线总数*(下单人填写) NF002  编号
    String CODE_KEY_SKIRTING_TOTAL = "DBCL007";

    //	扎条总数*(下单人填写)  NF003  编号
    String CODE_KEY_TIE_TOTAL = "DBCL010";

    //垫材总数*(下单人填写)  NF003  编号
    String CODE_KEY_MAT_TOTAL = "DBCL013";

    // 填写下单人姓名  TX001  编号
    String CODE_KEY_CUSTOMER_NAME = "DBCL017";

    //填写下单人手机号码  TX001	 编号
    String CODE_KEY_CUSTOMER_PHONE = "DBCL018";

    //填写住址  TX001	 编号
    String CODE_KEY_CUSTOMER_ADDRESS = "DBCL019";

    //负角条数   NF004	  编号
    String CODE_KEY_NEGATIVE_CORNER_AMOUNT = "DBCL016";


    //贴边封口 LX002 编号
    String CODE_KEY_CLOSE_SIDE = "DBCL021";

    //地面大直角 LX002 编号
    String CODE_KEY_BIG_RIGHT_ANGLE = "DBCL023";

    // 平头按扣 LX002 编号
    String CODE_KEY_FLAT_BUTTON = "DBCL025";

    // 查表找水平 LX002 编号
    String CODE_KEY_FIND_HORIZONTAL_OR_NOT = "DBCL026";

    /**
     * 验收表单
     */
//DBAZ001 	修补地面高度差*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_FIX_ALTITUDE_DIFFERENCE = "DBAZ001";
    //DBAZ002 纵横向缝隙*(师傅填写) 	NF009 	0-不齐 1-大于6cm;2-5-6;3-3-4;4-小于3cm
    String CODE_KEY_FIX_GAP = "DBAZ002";
    String CODE_KEY_FIX_LENGTHWAYS_GAP = CODE_KEY_FIX_GAP;
    //DBAZ003 展示案例是否完好*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_DISPLAY = "DBAZ003";
    //DBAZ004 地面是否平滑有无打折*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_SURFACE_SMOOTH_OR_NOT = "DBAZ004";
    //DBAZ005 纵横向缝隙大小是否均等*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_CROSSWISE_GAP = "DBAZ005";
    //DBAZ006 地面和墙体缝隙能否塞入一层白纸*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_FLOOR_WALL_GAP = "DBAZ006";
    //DBAZ007 踢脚板门槛石缝隙*(师傅填写) 	NF009 	0-不齐 1-大于6cm;2-5-6;3-3-4;4-小于3cm
    String CODE_KEY_FIX_SKIRTBOARD_DOOR_GAP = "DBAZ007";
    //DBAZ008 踢脚板与地面缝隙*(师傅填写) 	NF009 	0-不齐 1-大于6cm;2-5-6;3-3-4;4-小于3cm
    String CODE_KEY_FIX_SKIRTBOARD_FLOOR_SURFACE_GAP = "DBAZ008";
    //DBAZ009 同一墙面踢脚板是否上下直线*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_SAME_WALL_SKIRTING_UPWARD_STRAIGHT_OR_NOT = "DBAZ009";
    //DBAZ010 踢脚板表面是否无断裂刮花*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_SURFACE_NO_BREAK = "DBAZ010";
    //DBAZ011 行走区域是否有打折3MM内*(师傅填写) 	NF005 	0-否 1-是
    String CODE_KEY_FIX_WALK_AREA_NO_NOISE = "DBAZ011";
    //DBAZ012 检查结果*(师傅填写) 	NF005 	0-否 1-是  （上面10个集合，若10个为是，否则有一个否为否）
    String CODE_KEY_FIX_TOTAL_CHECK_RESULT = "DBAZ012";
    //DBAZ013 修复面积*(师傅填写) 	TX001 	你已修复方
    String CODE_KEY_FIX_FIX_AREA = "DBAZ013";
    //DBAZ014 修复日期*(师傅填写) 	TX001 	20160701
    String CODE_KEY_FIX_FIX_DATE = "DBAZ014";
    //DBAZ015 修复完成日期*(师傅填写) 	TX001 	20160701
    String CODE_KEY_FIX_DONE_DATE = "DBAZ015";
    //DBAZ016 客户称呼*(师傅填写) 	TX001
    String CODE_KEY_FIX_CUSTOMER_NAME = "DBAZ016";
    //DBAZ017 修复地址*(师傅填写) 	TX001
    String CODE_KEY_FIX_FIX_ADRESS = "DBAZ017";
    //DBAZ019 补贴数量*(师傅填写) 	NF005 	3
    String CODE_KEY_FIX_ACCESSORY_AMOUNT = "DBAZ019";

    /**
     * 服务接口
     */

    //修复表单类型
    int FORM_TYPE_FIX =290001;
    //测量表单类型
    int FORM_TYPE_MEASURE =290002;
    //获取验收表单接口
    int MSG_WHAT_RESPONSE_GET_CERTIFICATION=3;
    //提交验收表单
    int MSG_WHAT_RESPONSE_SUBMIT=4;
}
