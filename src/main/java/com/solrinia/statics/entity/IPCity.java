package com.solrinia.statics.entity;

/**
 * The city an IP lookup resolves to; StaticsIPListener only names it.
 */
public class IPCity {
}
