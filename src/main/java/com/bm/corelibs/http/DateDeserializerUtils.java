/*
 * Gson deserializer that turns a JSON number of epoch milliseconds into a Date, the form
 * DateSerializerUtils writes.
 */
package com.bm.corelibs.http;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 日期反序列化：读毫秒数。
 */
public class DateDeserializerUtils implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
		// A value that is not a JSON primitive makes getAsJsonPrimitive throw; 1500 becomes a Date
		// 1.5 s after the epoch.
		return new Date(json.getAsJsonPrimitive().getAsLong());
	}
}
