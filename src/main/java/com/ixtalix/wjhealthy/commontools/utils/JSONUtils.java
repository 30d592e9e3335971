/*
 * Fills plain Java objects from org.json data by reflection. toObject builds an instance with the
 * no-argument constructor and copies each declared field whose JSON key has the same name.
 * toJSONArray does the same for every element of an array, in order. Only int, double and boolean
 * fields, their wrappers and String fields are set; all other fields keep the values the
 * constructor gave them.
 */
package com.ixtalix.wjhealthy.commontools.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSONArray与JSONObject与JavaBean互相转化工具类
 */
public class JSONUtils {

    /**
     * 将JSONObject解析为数据内容是基本类型(int,double,String,boolean,Integer,Double,Boolean)的任意对象
     * */
    public static Object toObject(JSONObject jo,Class<? extends Object> c) throws Exception{

        if(c == null || jo == null){
            return null;
        }
        Field[] fields = c.getDeclaredFields();
        Object o = c.newInstance();
        if(jo != null){
            try {
                for(int i=0;i<fields.length;i++){
                    Field f = fields[i];
                    f.setAccessible(true);
                    // The type is matched by the end of its name, for example "int" or "class
                    // java.lang.Integer". A key that is absent or JSON null is skipped and leaves
                    // the field unchanged. A value that cannot be converted makes the org.json
                    // getter throw, which ends the whole call.
                    String type = f.getType().toString();
                    String name = f.getName();

                    if(type.endsWith("int")||type.endsWith("Integer")){
                        try {
                            if(!jo.isNull(name)){
                                f.set(o, jo.getInt(name));
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            throw e;
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            throw e;
                        }
                    }else if(type.endsWith("String")){
                        if(!jo.isNull(name)){
                            f.set(o, jo.getString(name));
                        }

                    }else if(type.endsWith("double") || type.endsWith("Double")){
                        if(!jo.isNull(name)){
                            f.set(o, jo.getDouble(name));
                        }
                    }else if(type.endsWith("boolean") || type.endsWith("Boolean")){
                        if(!jo.isNull(name)){
                            f.set(o, jo.getBoolean(name));
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        return o;

    }

    /**
     * 将JSONArray解析为任意对象列表
     * */
    public static List<Object> toJSONArray(JSONArray ja,Class<? extends Object> c)throws Exception{
    	
        // Each element must be a JSONObject; any other element makes getJSONObject throw, and no
        // list is returned.
        List<Object> list = new ArrayList<Object>();
        int length = ja.length();
        for(int i=0 ;i<length;i++){
            JSONObject jo = ja.getJSONObject(i);
            Object o = toObject(jo, c);
            list.add(o);
        }
        return list;
    }

}
