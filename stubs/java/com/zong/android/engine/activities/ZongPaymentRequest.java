package com.zong.android.engine.activities;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/** Stand-in for Zong's carrier-billing payment request: it keeps what it is given. */
public class ZongPaymentRequest implements Serializable {
  /** One price point offered on the payment screen. */
  public record PricePoint(String purchaseKey, float price, int quantity, String itemRef, String label)
      implements Serializable {
  }

  private boolean debugMode, simulationMode, traceMode;
  private String appName, customerKey, country, lang, currency, mno, phoneNumber, url, transactionRef;
  private final List<PricePoint> pricePoints = new ArrayList<PricePoint>();

  public void setDebugMode(boolean debugMode) { this.debugMode = debugMode; }
  public void setSimulationMode(boolean simulationMode) { this.simulationMode = simulationMode; }
  public void setTraceMode(boolean traceMode) { this.traceMode = traceMode; }
  public void setAppName(String appName) { this.appName = appName; }
  public void setCustomerKey(String customerKey) { this.customerKey = customerKey; }
  public void setCountry(String country) { this.country = country; }
  public void setLang(String lang) { this.lang = lang; }
  public void setCurrency(String currency) { this.currency = currency; }
  public void setMno(String mno) { this.mno = mno; }
  public String getMno() { return mno; }
  public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
  public void setUrl(String url) { this.url = url; }
  public void setTransactionRef(String transactionRef) { this.transactionRef = transactionRef; }
  public String getTransactionRef() { return transactionRef; }
  public List<PricePoint> getPricePoints() { return pricePoints; }

  /** Formats amounts in the request's currency, for its language and country. */
  public NumberFormat getCurrencyFormatter() {
    NumberFormat format = NumberFormat.getCurrencyInstance(new Locale(lang, country));
    format.setCurrency(Currency.getInstance(currency));
    return format;
  }

  public void addPricePoint(String purchaseKey, float price, int quantity, String itemRef, String label) {
    pricePoints.add(new PricePoint(purchaseKey, price, quantity, itemRef, label));
  }
}
