/*
 * Checks byte frames received from the earphone against expected patterns and returns true only on
 * an exact match. Reply frames are compared either with the command that was sent or with a fixed
 * code built from text.
 */
package com.bm.earguardian.logic.bluetooth;

import com.bm.earguardian.utils.ByteTools;

public class ReceiveCommand {
	public static boolean EarMuteCommand(byte[] command, byte[] receiveData)
	{

		boolean isSameCommand = false;
		if(receiveData.length != 7){
			return isSameCommand;
		}
		if(command.length != receiveData.length)
		{
			return isSameCommand;
		}
		// Byte 2 of the reply must be 0x51, and the loop skips it, so the sent command may hold
		// any value there.
		if(receiveData[2] != (byte)(0x51))
		{
			return isSameCommand;
		}
		// A mismatch at any other index breaks out with false, so the flag ends true only if every
		// other byte matched.
		for(int i = 0; i < command.length; i++)
		{
			if(i != 2)
			{
				if(command[i] == receiveData[i])
				{
					isSameCommand = true;
				}else {
					isSameCommand = false;
					break;
				}
			}
		}
		return isSameCommand;
	}

	public static boolean validateEarCode(byte[] receiveData){

		boolean isSameCommand = false;
		byte[] earcode = convertCodeCommand("H2331501");
		if(receiveData.length != 14){
			return isSameCommand;
		}
		if(receiveData[4] != (byte)(0x08)){
			return isSameCommand;
		}
		for(int i=0;i < earcode.length;i++){
			// The code bytes must start at offset 5, after a 0x08 at offset 4, and byte 13 must
			// then be zero.
			if(earcode[i] == receiveData[5+i]){
				isSameCommand = true;
			}else{
				isSameCommand = false;
				break;
			}
		}
		if(isSameCommand){
			if(receiveData[13] == 0){
				isSameCommand = true;
			}else{
				isSameCommand = false;
			}
		}

		return isSameCommand;
	}

	public static byte[] convertCodeCommand(String earCode){
		String hex = "";
		for (int i = 0; i < earCode.length(); i++) {
			// Each character becomes its code point in hex, e.g. 'A' (65) gives "41", so the bytes
			// are the text's character codes, not its digits parsed as hex.
			hex += Integer.toString(earCode.charAt(i), 16);
		}
		return ByteTools.hexStringToBytes(hex);
	}
}
