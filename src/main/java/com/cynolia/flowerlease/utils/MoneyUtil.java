package com.cynolia.flowerlease.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts of money as the server sends them: decimal strings.
 */
public class MoneyUtil {

    private static BigDecimal of(String money) {
        return money == null || money.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(money.trim());
    }

    public static String moneyAdd(String a, String b) {
        return formatMoney(of(a).add(of(b)).toPlainString());
    }

    public static String moneydiv(String a, String b) {
        return of(a).divide(of(b), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** true when a is at least b. */
    public static boolean moneyComp(String a, String b) {
        return of(a).compareTo(of(b)) >= 0;
    }

    /** With type 1: true when a is more than b; otherwise as {@link #moneyComp(String, String)}. */
    public static boolean moneyComp(String a, String b, int type) {
        return type == 1 ? of(a).compareTo(of(b)) > 0 : moneyComp(a, b);
    }

    /** Two decimals, such as 12.50. */
    public static String formatMoney(String money) {
        return of(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
