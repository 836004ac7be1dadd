/*
 * Names the three currency kinds paired with amounts when adding currency.
 */
package com.brasaria.logic.enums;

public enum CurrencyEnum {
	Coin,
	Money,
	Prestige;
}
