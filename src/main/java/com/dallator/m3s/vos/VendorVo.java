package com.dallator.m3s.vos;

/**
 * A vendor of a product type (ProductTypeVo lists them); it carries no fields yet.
 */
public class VendorVo {
}
