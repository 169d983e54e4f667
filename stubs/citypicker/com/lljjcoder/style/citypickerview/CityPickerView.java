// Replacement for the citypicker library's wheel picker (com.lljjcoder.style.citypickerview), written for this project: the app only constructs it.
package com.lljjcoder.style.citypickerview;

/** The wheel-style picker; the app creates one and never shows it (it uses ProvinceActivity). */
public class CityPickerView {
}
