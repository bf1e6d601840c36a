package com.torlador.app.view.home.bean;

/** The section of a CartSectionModel; nothing reads its content. */
public class SectionModel {
}
