/*
 * Stores one provider action both as final fields and as entries in the map it extends, so it can
 * be passed on as a plain key-value record.
 */
package com.apptimize;

import java.util.Arrays;
import java.util.HashMap;

/**
 * a data object for provider actions
 */
class ProviderActionRecord extends HashMap<String, Object> {
  private static final String[] keys;

  static {
    String[] s = new String[7];
    s[0] = decode("");
    s[1] = decode("");
    s[2] = decode("");
    s[3] = decode("");
    s[4] = decode("");
    s[5] = decode("");
    s[6] = decode("");
    keys = s;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 8;
          break;
        case 1:
          key = 65;
          break;
        case 2:
          key = 123;
          break;
        case 3:
          key = 40;
          break;
        default:
          key = 21;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * actionManager is kept only as a field and is never added to the map.
   */
  final ActionManager actionManager;
  final String providerName;
  final String actionName;
  final Object[] args;
  final long msgChecksum;
  final long myChecksum;

  ProviderActionRecord(ActionManager actionManager, String providerName, String actionName, Object[] args, long msgChecksum, long myChecksum) {
    boolean flag = GlobalFlags.checkFlag;
    this.actionManager = actionManager;
    this.providerName = providerName;
    this.actionName = actionName;
    this.args = args;
    this.msgChecksum = msgChecksum;
    this.myChecksum = myChecksum;
    // One entry is a constant pair from the key table, the same for every record.
    put(keys[2], keys[5]);
    put(keys[1], providerName);
    put(keys[6], actionName);
    // Arguments are stored as their Arrays.toString text, where a null array gives "null"; the
    // args field keeps the array itself.
    put(keys[4], Arrays.toString(args));
    // Checksums are autoboxed to Long values in the map.
    put(keys[3], msgChecksum);
    put(keys[0], myChecksum);
    if (BaseTask.checkFlag) {
      GlobalFlags.checkFlag = !flag;
    }
  }
}
