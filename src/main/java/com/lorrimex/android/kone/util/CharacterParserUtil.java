/*
 * Lazily created singleton that turns Chinese characters into lowercase pinyin without tone marks,
 * joined into one string, for alphabetical sorting. For characters with several readings it keeps
 * the first one. Any character with no pinyin, such as digits or Latin letters, passes through
 * unchanged.
 */
package com.lorrimex.android.kone.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），用于按A-Z排序
 */
public class CharacterParserUtil {
    /**
     * Created on first use inside the synchronized getter, so every caller shares one format
     * object.
     */
    private static CharacterParserUtil instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParserUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // Writes ü as v, so the output stays plain ASCII letters.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized CharacterParserUtil getInstance() {
        if (instance == null) {
            instance = new CharacterParserUtil();
        }
        return instance;
    }

    /**
     * 整个字符串转成拼音，汉字取第一个读音，其它字符原样保留，如 "北京市" -> "beijingshi"
     */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // A null argument throws a NullPointerException here.
        for (char c : chs.toCharArray()) {
            String[] pinyins = null;
            try {
                // Returns null for characters that are not Chinese, which sends them to the else
                // branch.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
