package com.solrinia.statics.utils;

/**
 * @Description:IP工具
 */

public class IPUtils {
}
