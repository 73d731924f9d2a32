/*
 * Holds a positive amount with an upper-cased currency code and can be built only through parse.
 * It formats the amount with a pattern made of the currency symbol followed by the currency's
 * default number of fraction digits. The format is built on first use and cached per instance.
 */
package com.garridex.tapestry.utils;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Currency;

public class Price {

  private final String currencyCode;

  private final double amount;

  private DecimalFormat money;

  private Price(double amount, String currencyCode) {
    this.amount = amount;
    this.currencyCode = currencyCode.toUpperCase();
  }

  public double getAmount() {
    return amount;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  private DecimalFormat getDecimalFormat() {
    if (money != null) return money;

    money = new DecimalFormat(Price.createFormat(currencyCode));
    return money;
  }

  public String formatPriceAsString() {
    return getDecimalFormat().format(amount);
  }

  /**
   * Returns null for empty input, unparsable text, amounts of zero or less, or an unknown currency code.
   */
  public static Price parse(final String price, final String currencyCode) {
    if (TextUtils.isEmpty(price) || TextUtils.isEmpty(currencyCode)) {
      return null;
    }

    double amount = 0;
    try {
      amount = Double.parseDouble(price.trim());
      // Called only to validate the code: an unknown code throws, and the catch below turns that
      // into null.
      Currency.getInstance(currencyCode.trim().toUpperCase());

      if (amount <= 0) {
        return null;
      }
    } catch (Exception e) {
      return null;
    }

    // The code is trimmed here; the constructor upper-cases it.
    return new Price(amount, currencyCode.trim());
  }

  /**
   * The argument must be an exact upper-case ISO code, both for Currency.getInstance and for the
   * comparisons below. For example, USD with 2 digits gives "$0.00", and JPY with 0 digits gives
   * the yen symbol followed by "0".
   */
  public static String createFormat(final String currency) {
    final Currency currencyObj = Currency.getInstance(currency);

    String symbol;
    // These codes get fixed symbols instead of getSymbol(), whose result depends on the default
    // locale.
    if (currency.equals("USD") || currency.equals("CAD")) {
      symbol = "$";
    } else if (currency.equals("EUR")) {
      symbol = "\u20ac";
    } else {
      symbol = currencyObj.getSymbol();
    }

    // Pseudo-currencies report -1 digits; Math.max and the digits > 0 test treat that like 0.
    final int digits = currencyObj.getDefaultFractionDigits();
    StringBuilder sb = new StringBuilder(symbol.length() + 2 + Math.max(digits, 0));
    sb.append(symbol).append('0');
    if (digits > 0) {
      sb.append('.');
      for (int i = 0; i < digits; ++i) sb.append('0');
    }
    return sb.toString();
  }
}
