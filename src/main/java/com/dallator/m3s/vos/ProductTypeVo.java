/*
 * Changeable description of one product type: how it is delivered, whether it needs activation,
 * vendor choice or keypad input, which outside API flags apply, its display images and its vendor
 * list. Every flag is a Boolean wrapper and the keypad bounds are Integer wrappers, so any of them
 * can be null. Values come in through the single seventeen-argument constructor and each can be
 * replaced by its setter. No method checks these values or relates one to another.
 */
package com.dallator.m3s.vos;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeVo {

    private String name;
    private String deliveryType;
    /**
     * These flags are wrappers, so a caller that unboxes a null one in a condition gets a
     * NullPointerException.
     */
    private Boolean requiresActivation;
    private Boolean vendorSelection;
    /**
     * The keypad fields below are stored on their own, and nothing in this class ties them to this
     * flag.
     */
    private Boolean requiresKeypad;
    private Boolean keypadIsNumberOfItems;
    private String image;
    private String icon;
    private String keypadTitle;
    /**
     * Nothing here checks that the minimum does not exceed the maximum.
     */
    private Integer keypadMinInput;
    private Integer keypadMaxInput;
    private Boolean sentByEmailOrSms;
    private Boolean usesBlackstoneApi;
    private Boolean usesCashstarApi;
    /**
     * Set separately from usesBlackstoneApi, so either one can be set without the other.
     */
    private BlackstoneType blackstoneType;
    private Boolean usesInventory;
    /**
     * The empty list only lasts until the constructor runs; the constructor replaces it with its
     * argument, which may be null.
     */
    private List<VendorVo> vendors = new ArrayList<>();

    /**
     * The argument order differs from the field order: usesBlackstoneApi and blackstoneType come
     * right after keypadIsNumberOfItems, and usesCashstarApi comes last. Boolean arguments of the
     * same type can therefore be swapped without any error.
     */
    public ProductTypeVo(String name, String deliveryType, Boolean requiresActivation, Boolean vendorSelection, Boolean requiresKeypad, Boolean keypadIsNumberOfItems, Boolean usesBlackstoneApi, BlackstoneType blackstoneType, String image, String icon, String keypadTitle, Integer keypadMinInput, Integer keypadMaxInput, Boolean sentByEmailOrSms, Boolean usesInventory, List<VendorVo> vendors, Boolean usesCashstarApi) {
        this.name = name;
        this.deliveryType = deliveryType;
        this.requiresActivation = requiresActivation;
        this.vendorSelection = vendorSelection;
        this.requiresKeypad = requiresKeypad;
        this.keypadIsNumberOfItems = keypadIsNumberOfItems;
        this.image = image;
        this.icon = icon;
        this.keypadTitle = keypadTitle;
        this.keypadMinInput = keypadMinInput;
        this.keypadMaxInput = keypadMaxInput;
        this.sentByEmailOrSms = sentByEmailOrSms;
        // The caller's list is stored by reference, so later changes to it show through
        // getVendors.
        this.vendors = vendors;
        this.usesBlackstoneApi = usesBlackstoneApi;
        this.blackstoneType = blackstoneType;
        this.usesInventory = usesInventory;
        this.usesCashstarApi = usesCashstarApi;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public Boolean getRequiresActivation() {
        return requiresActivation;
    }

    public void setRequiresActivation(Boolean requiresActivation) {
        this.requiresActivation = requiresActivation;
    }

    public Boolean getVendorSelection() {
        return vendorSelection;
    }

    public void setVendorSelection(Boolean vendorSelection) {
        this.vendorSelection = vendorSelection;
    }

    public Boolean getRequiresKeypad() {
        return requiresKeypad;
    }

    public void setRequiresKeypad(Boolean requiresKeypad) {
        this.requiresKeypad = requiresKeypad;
    }

    public Boolean getKeypadIsNumberOfItems() {
        return keypadIsNumberOfItems;
    }

    public void setKeypadIsNumberOfItems(Boolean keypadIsNumberOfItems) {
        this.keypadIsNumberOfItems = keypadIsNumberOfItems;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getKeypadTitle() {
        return keypadTitle;
    }

    public void setKeypadTitle(String keypadTitle) {
        this.keypadTitle = keypadTitle;
    }

    public Integer getKeypadMaxInput() {
        return keypadMaxInput;
    }

    public void setKeypadMaxInput(Integer keypadMaxInput) {
        this.keypadMaxInput = keypadMaxInput;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object's vendors.
     */
    public List<VendorVo> getVendors() {
        return vendors;
    }

    public void setVendors(List<VendorVo> vendors) {
        this.vendors = vendors;
    }

    public Boolean getUsesBlackstoneApi() {
        return usesBlackstoneApi;
    }

    public void setUsesBlackstoneApi(Boolean usesBlackstoneApi) {
        this.usesBlackstoneApi = usesBlackstoneApi;
    }

    public BlackstoneType getBlackstoneType() {
        return blackstoneType;
    }

    public void setBlackstoneType(BlackstoneType blackstoneType) {
        this.blackstoneType = blackstoneType;
    }

    public Integer getKeypadMinInput() {
        return keypadMinInput;
    }

    public void setKeypadMinInput(Integer keypadMinInput) {
        this.keypadMinInput = keypadMinInput;
    }

    public Boolean getSentByEmailOrSms() {
        return sentByEmailOrSms;
    }

    public void setSentByEmailOrSms(Boolean sentByEmailOrSms) {
        this.sentByEmailOrSms = sentByEmailOrSms;
    }

    public Boolean getUsesInventory() {
        return usesInventory;
    }

    public void setUsesInventory(Boolean usesInventory) {
        this.usesInventory = usesInventory;
    }

    public Boolean getUsesCashstarApi() {
        return usesCashstarApi;
    }

    public void setUsesCashstarApi(Boolean usesCashstarApi) {
        this.usesCashstarApi = usesCashstarApi;
    }
}
