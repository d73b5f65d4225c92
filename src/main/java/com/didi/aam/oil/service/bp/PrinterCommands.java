/*
 * Maps printer command names to the raw bytes sent for them, building the lookup once when the
 * class loads.
 */
package com.didi.aam.oil.service.bp;

import java.util.HashMap;
import java.util.Map;

public class PrinterCommands {
    static final String commandNames[] = {
            "COMMAND_RESET_PRINTER",
            "command_align_center",
            "command_align_left",
            "command_align_right",
            "command_next_row"
    };

    static final byte[][] commandBytes = {
            new byte[]{0x1b, 0x40},
            new byte[]{0x1b, 0x61, 0x01},
            new byte[]{0x1b, 0x61, 0x00},
            new byte[]{0x1b, 0x61, 0x02},
            new byte[]{0x0a}
    };

    public static Map<String, byte[]> commandMap = new HashMap<String, byte[]>();

    static {
        // Pairs names and byte arrays by index, so the two arrays must keep the same order and
        // length; the name at index 1 maps to the bytes at index 1.
        for (int i = 0; i < commandNames.length; i++) {
            commandMap.put(commandNames[i], commandBytes[i]);
        }
    }
}
