/*
 * Round-trips objects through Java serialization and Base64 text; both directions catch every
 * exception, print the stack trace and signal failure with "" or null instead of throwing.
 */
package com.lorrimex.android.kone.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 对象序列化成Base64字符串（存入SharedPreferences），以及反序列化
 */
public class SerializableUtil {

    /**
     * 序列化失败时返回""
     */
    public static String srializableObject(Object obj) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException and the caller gets the empty string.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.close();
            return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 字符串为空或无法解析时返回null
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deSrializableToList(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        try {
            // Decoding with the same Base64.DEFAULT flag as encoding accepts the line breaks that
            // flag inserts.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
            // Only the cast to List is checked at runtime, so a non-list yields null; a wrong
            // element type T shows up later as ClassCastException where elements are read.
            List<T> list = (List<T>) ois.readObject();
            ois.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
