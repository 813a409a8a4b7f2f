/*
 * Gson serializer that writes a Date as its epoch-millisecond count, so a round trip through
 * DateDeserializerUtils keeps millisecond precision.
 */
package com.bm.corelibs.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson 日期序列化：写成毫秒数。
 */
public class DateSerializerUtils implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date date, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(date.getTime());
	}
}
