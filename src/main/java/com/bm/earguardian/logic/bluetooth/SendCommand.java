/*
 * Builds the byte frames for the headset; each static method returns a new array and sends nothing
 * itself. Most frames are the two head bytes 0x47 0x53, then a command body, then one check byte.
 * That check byte is 0x00, except in APPtoEarCommandPart1 (0x01) and AskCurrentVoiceCommand
 * (none). Builders join the parts as hex text with ByteTools.Bytes2HexString and parse the text
 * back with hexStringToBytes, so each part must give whole hex pairs. Replies to these frames are
 * classified by ReceiveManager.checkMsg.
 */
package com.bm.earguardian.logic.bluetooth;

import com.bm.earguardian.bean.GraphItem;
import com.bm.earguardian.utils.ByteTools;

import java.util.ArrayList;

public class SendCommand {

    private static byte[] commands;

    /**
     * 'G' is 71, which Integer.toString with radix 16 writes as 47, and 'S' is 83, written 53; the
     * text 4753 parses to the two head bytes that ReceiveManager.checkMsg tests as 71 and 83.
     */
    private static byte[] CommandHead() {
        String command_head_01 = Integer.toString("G".charAt(0), 16); // 数据帧头
        String command_head_02 = Integer.toString("S".charAt(0), 16);// 数据帧头
        command_head_01 += command_head_02;
        return ByteTools.hexStringToBytes(command_head_01);
    }

    /**
     * 均衡设置指令
     *
     * @param type
     * @return
     */
    public static byte[] EQSettingCommand(int type) {
        //数据帧头
        byte[] commandHead = CommandHead();
        //数据类型
        byte[] command = null;

        // Types 0 to 6 each give the body 0x41 0x07 0x01 followed by the type itself, and any
        // other type leaves command null. Example: type 3 gives 47 53 41 07 01 03 00.
        switch (type) {
            case 0:
                command = new byte[]{0x41, 0x07, 0x01, 0x00};
                break;
            case 1:
                command = new byte[]{0x41, 0x07, 0x01, 0x01};
                break;
            case 2:
                command = new byte[]{0x41, 0x07, 0x01, 0x02};
                break;
            case 3:
                command = new byte[]{0x41, 0x07, 0x01, 0x03};
                break;
            case 4:
                command = new byte[]{0x41, 0x07, 0x01, 0x04};
                break;
            case 5:
                command = new byte[]{0x41, 0x07, 0x01, 0x05};
                break;
            case 6:
                command = new byte[]{0x41, 0x07, 0x01, 0x06};
                break;
        }
        //校验码
        byte[] check = {0x00};
        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //EQ设置指令内容
        String commandstr = ByteTools.Bytes2HexString(command);

        // Parts are joined as hex text and parsed once at the end, so the printed hexString
        // matches the returned bytes pair for pair.
        String command_head_01 = comdhead + commandstr + checkstr;
        System.out.println("hexString:" + command_head_01);
        byte[] commandBytes = null;
        if (command_head_01.equals("")) {
        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }


        return commandBytes;


    }

    /**
     * SRS切换指令
     *
     * @param isopen
     * @return
     */
    public static byte[] SRSCommandSwitch(boolean isopen) {
        //每帧发送两个数据头
        String frist = "G";//数据帧头
        String second = "S";
        // Builds the same 47 and 53 head text as CommandHead, but inline.
        String third = Integer.toString(frist.charAt(0), 16);// 数据帧头
        String forth = Integer.toString(second.charAt(0), 16);// 数据帧头


        //数据类型
        String changeEQOType = "";
        // Open gives 47 53 41 0b 01 01 00 and closed gives 47 53 41 0b 01 00 00. The 0x0b command
        // byte matches the 0x510b reply ID that ReceiveManager maps to RX_SRS.
        if (isopen) {
            //SRS打开
            byte[] typeopen = new byte[]{0x41, 0x0b, 0x01, 0x01};
            changeEQOType = ByteTools.Bytes2HexString(typeopen);
        } else {
            //SRS关闭
            byte[] typeclose = new byte[]{0x41, 0x0b, 0x01, 0x00};
            changeEQOType = ByteTools.Bytes2HexString(typeclose);

        }

        //校验码
        byte[] check = {0x00};
        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);


        String command_head_01 = third + forth + changeEQOType + checkstr;
        System.out.println("hexString:" + command_head_01);


        return ByteTools.hexStringToBytes(command_head_01);

    }

    /**
     * 降噪切换的开关指令
     *
     * @param typeSwith
     * @return
     */
    public static byte[] ReducenoiseCommandSwitch(int typeSwith) {

        //每帧发送两个数据头
        String frist = "G";//数据帧头
        String second = "S";
        String third = Integer.toString(frist.charAt(0), 16);// 数据帧头
        String forth = Integer.toString(second.charAt(0), 16);// 数据帧头


        //数据类型
        String changeEQOType = "";
        // Values 0 to 4 become the last body byte; for example, 2 gives 47 53 41 09 01 02 00, and
        // a headset reply 47 53 51 09 01 02 maps to RX_ANC35DBON. Any other value adds no body,
        // leaving only head and check.
        if (typeSwith == 0) {
            byte[] typeclose = new byte[]{0x41, 0x09, 0x01, 0x00};
            changeEQOType = ByteTools.Bytes2HexString(typeclose);
        } else if (typeSwith == 1) {
            byte[] type01 = new byte[]{0x41, 0x09, 0x01, 0x01};
            changeEQOType = ByteTools.Bytes2HexString(type01);
        } else if (typeSwith == 2) {
            byte[] type02 = new byte[]{0x41, 0x09, 0x01, 0x02};
            changeEQOType = ByteTools.Bytes2HexString(type02);
        } else if (typeSwith == 3) {
            byte[] type03 = new byte[]{0x41, 0x09, 0x01, 0x03};
            changeEQOType = ByteTools.Bytes2HexString(type03);
        } else if (typeSwith == 4) {
            byte[] type04 = new byte[]{0x41, 0x09, 0x01, 0x04};
            changeEQOType = ByteTools.Bytes2HexString(type04);
        }

        //校验码
        byte[] check = {0x00};
        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);


        String command_head_01 = third + forth + changeEQOType + checkstr;
        if (typeSwith == 0) {
            System.out.println("" + command_head_01);
        } else {
            System.out.println("" + command_head_01);
        }


        return ByteTools.hexStringToBytes(command_head_01);


    }


    /**
     * 请求当前通界码的指令
     *
     * @return
     */
    public static byte[] AskCurrentVoiceCommand() {

        //每帧发送两个数据头
        String frist = "G";//数据帧头
        String second = "S";
        String third = Integer.toString(frist.charAt(0), 16);// 数据帧头
        String forth = Integer.toString(second.charAt(0), 16);// 数据帧头
        //数据类型

        byte[] typeclose = new byte[]{0x41, 0x06, 0x00};
        String changeEQOType = ByteTools.Bytes2HexString(typeclose);


        // Unlike the other frames, no check byte follows, so the whole frame is 47 53 41 06 00.
        String command_head_01 = third + forth + changeEQOType;
        System.out.println("hexString:" + command_head_01);


        return ByteTools.hexStringToBytes(command_head_01);

    }


    /**
     * 发送自己定制的EQ
     *
     * @param graphitems
     * @return
     */
    public static byte[] SendCustomEqComannd(ArrayList<GraphItem> graphitems) {

        //数据帧头
        byte[] commandHead = CommandHead();

        //标识信息
        byte[] tag = {};
        //EQ信息
        byte[] command = new byte[graphitems.size()];
        // One byte per GraphItem in list order. The cast keeps only the low 8 bits of value, so
        // 300 becomes 0x2C and -1 becomes 0xFF. The empty tag adds nothing, so the values follow
        // the head directly with no command or length byte.
        for (int i = 0; i < graphitems.size(); i++) {
            command[i] = (byte) graphitems.get(i).value;
        }
        //校验码
        byte[] check = {0x00};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //EQ设置指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //标识码
        String tagstr = ByteTools.Bytes2HexString(tag);


        String command_head_01 = comdhead + tagstr + commandstr + checkstr;
        System.out.println("hexString:" + command_head_01);


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {
        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;

    }


    /**
     * 耳返模式切换
     *
     * @param type
     * @return
     */
    public static byte[] EarMuteCommand(int type) {
        //数据帧头
        byte[] commandHead = CommandHead();

        //标识信息
        byte[] tag = {};
        //指令信息
        byte[] command = new byte[]{(byte) type};
        //校验码
        byte[] check = {0x00};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //标识码
        String tagstr = ByteTools.Bytes2HexString(tag);


        // The frame is head, one type byte, then check, so type 5 gives 47 53 05 00. The int is
        // cast to a byte, so only its low 8 bits are sent.
        String command_head_01 = comdhead + tagstr + commandstr + checkstr;
        System.out.println("hexString:" + command_head_01);


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {
        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;

    }


    /**
     * 匀音设置
     *
     * @param type
     * @param grade
     * @return
     */
    public static byte[] PureDBCommand(int type, int grade) {

        //数据帧头
        byte[] commandHead = CommandHead();

        //标识信息
        byte[] tag = {};
        //指令信息
        byte[] command = new byte[]{(byte) type, (byte) grade};
        //校验码
        byte[] check = {0x00};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //标识码
        String tagstr = ByteTools.Bytes2HexString(tag);


        // Two body bytes in argument order, each cut to its low 8 bits: type 2 with grade 3 gives
        // 47 53 02 03 00.
        String command_head_01 = comdhead + tagstr + commandstr + checkstr;
        System.out.println("hexString:" + command_head_01);


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {

        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;
    }

    /**
     * 保存EQ到耳机
     *
     * @return
     */
    public static byte[] SaveEQCommand() {

        //数据帧头
        byte[] commandHead = CommandHead();

        //标识信息
        byte[] tag = {};
        //指令信息
        byte[] command = new byte[]{};
        //校验码
        byte[] check = {0x00};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //标识码
        String tagstr = ByteTools.Bytes2HexString(tag);


        // Tag and body are both empty arrays, so no command byte sits between head and check;
        // getEnvironmentNoiseCommand builds the same parts.
        String command_head_01 = comdhead + tagstr + commandstr + checkstr;
        System.out.println("hexString:" + command_head_01);


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {

        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;
    }


    /**
     * 环境音噪音功能获取指令
     *
     * @return
     */
    public static byte[] getEnvironmentNoiseCommand() {

        //数据帧头
        byte[] commandHead = CommandHead();

        //标识信息
        byte[] tag = {};
        //指令信息
        byte[] command = new byte[]{};
        //校验码
        byte[] check = {0x00};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //标识码
        String tagstr = ByteTools.Bytes2HexString(tag);


        // Same parts as SaveEQCommand, without the log line.
        String command_head_01 = comdhead + tagstr + commandstr + checkstr;


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {

        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;

    }


    /**
     * APP告耳机的包识别码
     *
     * @return
     */
    public static byte[] APPtoEarCommand() {

        //数据帧头
        byte[] commandHead = CommandHead();
        //命令字内容
        byte[] commandContent = convertCodeCommand("");
        //长度信息
        int commandlength = commandContent.length;
        // The length byte counts only the content bytes, not head or check. The int-to-byte cast
        // keeps its low 8 bits, so a count of 200 would be sent as 0xC8.
        byte[] datalength = new byte[]{(byte) commandlength};

        //标识信息
        byte[] tag = {};
        //指令信息
        byte[] command = commandContent;
        //校验码
        byte[] check = {0x00};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //标识码
        String tagstr = ByteTools.Bytes2HexString(tag);
        String lengthstr = ByteTools.Bytes2HexString(datalength);


        // The frame order is head, length, content, check.
        String command_head_01 = comdhead + tagstr + lengthstr + commandstr + checkstr;
        System.out.println("" + command_head_01);


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {

        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;
    }

    /**
     * APP告耳机的包识别码第二部分
     *
     * @return
     */
    public static byte[] APPtoEarCommandPart2() {
        //命令字内容
        byte[] commandContent = convertCodeCommand("");

        //校验码
        byte[] check = {0x00};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(commandContent);

        // Only content and a 0x00 check, with no head or length byte, unlike APPtoEarCommandPart1.
        String command_head_01 = commandstr + checkstr;
        System.out.println("" + command_head_01);


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {

        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;
    }

    /**
     * APP告耳机的包识别码第一部分
     *
     * @return
     */
    public static byte[] APPtoEarCommandPart1() {

        //数据帧头
        byte[] commandHead = CommandHead();
        //命令字内容
        byte[] commandContent = convertCodeCommand("");
        //长度信息
        byte[] allLengthstr = new byte[]{18 + 3};
        //标识信息
        byte[] tag = {};
        //校验码
        byte[] check = {0x01};

        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);
        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(commandContent);
        //标识码
        String tagstr = ByteTools.Bytes2HexString(tag);
        //包长度
        String lengthstr = ByteTools.Bytes2HexString(allLengthstr);


        // The layout is head, length, content, check. The length byte is the fixed constant 18 + 3
        // = 21 (0x15) whatever the content's size, and the check byte is 0x01 where other frames
        // use 0x00.
        String command_head_01 = comdhead + tagstr + lengthstr + commandstr + checkstr;
        System.out.println("响应耳机APP识别码的请求第一部分:" + command_head_01);


        byte[] commandBytes = null;
        if (command_head_01.equals("")) {

        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }

        return commandBytes;

    }


    /**
     * 环境噪音检测的开关指令
     *
     * @param isopen
     * @return
     */
    public static byte[] EnNoiseTestSwitch(boolean isopen) {
        //数据帧头
        byte[] commandHead = CommandHead();
        byte[] command;
        // Open uses body 41 14 00 and closed uses 41 15 00, for example 47 53 41 14 00 00.
        // ReceiveManager maps replies carrying 51 14 and 51 15 to RX_ENVIRONMENT_ON and
        // RX_ENVIRONMENT_OFF.
        if (isopen) {
            command = new byte[]{0x41, 0x14, 0x00};
        } else {
            command = new byte[]{0x41, 0x15, 0x00};
        }
        //校验码
        byte[] check = {0x00};


        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);

        String command_head_01 = comdhead + commandstr + checkstr;
        System.out.println("" + isopen + ":" + command_head_01);

        byte[] commandBytes = null;
        if (command_head_01.equals("")) {
        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }


        return commandBytes;


    }

    /**
     * 请求耳机特征码的指令
     *
     * @return
     */
    public static byte[] AskFeaturesCode() {
        //数据帧头
        byte[] commandHead = CommandHead();
        // Body 41 13 matches ReceiveManager.TX_FEATURESCODE 0x4113. The full frame is 47 53 41 13
        // 00 00, and a reply with 51 13 in bytes 2 and 3 becomes RX_FEATURESCODE.
        byte[] command = new byte[]{0x41, 0x13, 0x00};
        //校验码
        byte[] check = {0x00};


        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);

        String command_head_01 = comdhead + commandstr + checkstr;
        System.out.println("" + command_head_01);

        byte[] commandBytes = null;
        if (command_head_01.equals("")) {
        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }


        return commandBytes;
    }

    /**
     * 请求耳机版本的指令
     *
     * @return
     */
    public static byte[] AskHeadsetCode() {
        //数据帧头
        byte[] commandHead = CommandHead();
        // Body 40 01 matches TX_ASKHAEDSETCODE. The frame is 47 53 40 01 00 00, and a reply
        // starting 47 53 50 01 becomes RX_ASKHAEDSETCODE.
        byte[] command = new byte[]{0x40, 0x01, 0x00};
        //校验码
        byte[] check = {0x00};


        //引导符
        String comdhead = ByteTools.Bytes2HexString(commandHead);
        //指令内容
        String commandstr = ByteTools.Bytes2HexString(command);
        //校验码
        String checkstr = ByteTools.Bytes2HexString(check);

        String command_head_01 = comdhead + commandstr + checkstr;
        System.out.println("" + command_head_01);

        byte[] commandBytes = null;
        if (command_head_01.equals("")) {
        } else {
            commandBytes = ByteTools.hexStringToBytes(command_head_01);
        }


        return commandBytes;
    }

    /**
     * 改变字符串为16进制指令
     *
     * @param commandcode
     * @return
     */
    public static byte[] convertCodeCommand(String commandcode) {

        // Writes each char's code in hex without padding and parses the joined text. This gives
        // one byte per char only for codes 0x10 to 0xFF: "GS" gives 4753 and the bytes 0x47 0x53.
        // A code below 0x10 adds a single digit, so later digits no longer pair one char per byte.
        String command = "";
        for (int i = 0; i < commandcode.length(); i++) {
            String command_00 = Integer.toString(commandcode.charAt(i), 16);
            command += command_00;
        }

        return ByteTools.hexStringToBytes(command);
    }

}
