/*
 * Empty class that declares no members and extends no Android type.
 */
package com.quavitra.mahjong;

public class SettingActivity {
}
