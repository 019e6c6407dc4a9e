/*
 * Checks that ColorToolkit reads "#RRGGBB", "#RRGGBBAA" and decimal "r,g,b" or "r,g,b,a" strings
 * into AWT colors, with alpha 255 when it is omitted; for example "#1234AB80" gives alpha 0x80,
 * that is 128.
 */
package com.telroren.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorToolkitTest {

    @Test
    void readsHexadecimalAndDecimalForms() {
        assertEquals(new Color(0x12, 0x34, 0xAB, 255), ColorToolkit.getColor("#1234AB"));
        assertEquals(new Color(0x12, 0x34, 0xAB, 0x80), ColorToolkit.getColor("#1234AB80"));
        assertEquals(new Color(10, 20, 30, 255), ColorToolkit.getColor("10,20,30"));
        assertEquals(new Color(10, 20, 30, 40), ColorToolkit.getColor("10,20,30,40"));
    }
}
