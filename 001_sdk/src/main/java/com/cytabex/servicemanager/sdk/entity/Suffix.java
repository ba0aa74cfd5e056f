/*
 * Lists file extensions, each with its leading dot; toString and the Jackson @JsonValue accessor
 * both yield that extension, so JSON carries ".pdf" rather than PDF.
 */
package com.cytabex.servicemanager.sdk.entity;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * 渲染图片后缀
 */
public enum Suffix {
    DWG(".dwg"),
    PDF(".pdf"),
    SVG(".svg"),
    PNG(".png");

    private final String value;

    Suffix(String status){
        this.value = status;
    }

    public String getValue(){
        return this.value;
    }

    @Override
    public String toString(){return this.value;}

    @JsonValue
    public String toValue(){
        return this.value;
    }
}
