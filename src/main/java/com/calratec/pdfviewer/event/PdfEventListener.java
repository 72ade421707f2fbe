/*
 * Callback contract for a PDF viewer's events: a click given a page index and two coordinate
 * pairs, page changes, and setters that apply a value to a named form field, each returning a
 * boolean.
 */
package com.calratec.pdfviewer.event;

import java.util.Date;

public interface PdfEventListener {
    boolean click(int _pageIndex, float _posx, float _posy, float _originPosX, float _originPosY);
    void pageChanged(int _pageNumber);
    boolean setComboBoxField(String _name, boolean _selected);
    boolean setDateField(String _name, Date _date);
    boolean setDropDownField(String _name, String _value);
    boolean setEditTextField(String _name, String _text);
    boolean setImageField(String _name, String _file);
    boolean setFreeImageField(String _name, String _file);
    boolean setRadioButtonField(String _name, String _value);

}
