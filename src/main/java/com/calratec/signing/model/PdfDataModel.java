/*
 * Holds one document's field values as separate lists per field type, and works on them in three
 * ways. It turns editing on or off for every entry; it compares, hashes and deep-copies the model
 * as a whole; and it merges or compares one page against an older model. The page methods walk a
 * Template's field definitions and find each value by id through PdfUtil. They treat the
 * template's rectangle page numbers as 1-based, while their own page argument is 0-based.
 * clonePage works by replacing the older model's lists, so after the call that model and this one
 * share the entry objects for the chosen page.
 */
package com.calratec.signing.model;

import com.calratec.pdfviewer.util.PdfUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Per-type lists of field values for one document. Any list may be null. setEditables skips null
 * lists, while equals, hashCode and clone first pass the model through PdfUtil.nonNullArrays.
 */
public class PdfDataModel implements Serializable {

    private List<PdfEditTextDataModel> editTextFields;
    private List<PdfDropDownDataModel> dropDownFields;
    private List<PdfCheckBoxDataModel> checkBoxFields;
    private List<PdfRadioButtonDataModel> radioButtonFields;
    private List<PdfDateDataModel> dateFields;
    /**
     * Copied by clone and compared by equals and hashCode, but setEditables, clonePage and
     * equalsForPage never touch this list.
     */
    private List<PdfImageDataModel> imageFields;
    /**
     * Only its getter and setter use this list: equals, hashCode, clone, cloneInner, setEditables
     * and both page methods leave it out.
     */
    private List<PdfFreeImageDataModel> freeImageFields;

    public List<PdfEditTextDataModel> getEditTextFields() {
        return editTextFields;
    }

    public void setEditTextFields(List<PdfEditTextDataModel> editTextFields) {
        this.editTextFields = editTextFields;
    }

    public List<PdfDropDownDataModel> getDropDownFields() {
        return dropDownFields;
    }

    public void setDropDownFields(List<PdfDropDownDataModel> dropDownFields) {
        this.dropDownFields = dropDownFields;
    }

    public List<PdfCheckBoxDataModel> getCheckBoxFields() {
        return checkBoxFields;
    }

    public void setCheckBoxFields(List<PdfCheckBoxDataModel> checkBoxFields) {
        this.checkBoxFields = checkBoxFields;
    }

    public List<PdfRadioButtonDataModel> getRadioButtonFields() {
        return radioButtonFields;
    }

    public void setRadioButtonFields(List<PdfRadioButtonDataModel> radioButtonFields) {
        this.radioButtonFields = radioButtonFields;
    }

    public List<PdfDateDataModel> getDateFields() {
        return dateFields;
    }

    public void setDateFields(List<PdfDateDataModel> dateFields) {
        this.dateFields = dateFields;
    }

    public List<PdfImageDataModel> getImageFields() {
        return imageFields;
    }

    public void setImageFields(List<PdfImageDataModel> imageFields) {
        this.imageFields = imageFields;
    }

    public List<PdfFreeImageDataModel> getFreeImageFields() {
        return freeImageFields;
    }

    public void setFreeImageFields(List<PdfFreeImageDataModel> freeImageFields) {
        this.freeImageFields = freeImageFields;
    }

    public void closeEditables() {
        setEditables(false);
    }

    public void openEditables() {
        setEditables(true);
    }

    /**
     * Writes the same flag into every entry of the edit text, date, drop-down, check box and radio
     * button lists, in that order; image lists are left as they are. A null list is skipped, but a
     * null entry inside a list throws NullPointerException.
     */
    private void setEditables(boolean state) {

        if (editTextFields != null) {
            for (PdfEditTextDataModel pr : editTextFields) {
                pr.setEditable(state);
            }
        }

        if (dateFields != null) {
            for (PdfDateDataModel pr : dateFields) {
                pr.setEditable(state);
            }
        }

        if (dropDownFields != null) {
            for (PdfDropDownDataModel pr : dropDownFields) {
                pr.setEditable(state);
            }
        }

        if (checkBoxFields != null) {
            for (PdfCheckBoxDataModel pr : checkBoxFields) {
                pr.setEditable(state);
            }
        }

        if (radioButtonFields != null) {
            for (PdfRadioButtonDataModel pr : radioButtonFields) {
                pr.setEditable(state);
            }
        }
    }

    /**
     * The instanceof test also turns a null argument into false. The result is the AND of six list
     * comparisons, and freeImageFields takes no part.
     */
    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if (!(obj instanceof PdfDataModel)) {
            return result;
        }

        PdfDataModel model = (PdfDataModel) obj;
        // Both models go through PdfUtil.nonNullArrays here because equalityOfList calls equals on
        // each list of this.
        PdfUtil.nonNullArrays(this);
        PdfUtil.nonNullArrays(model);
        // The chain short-circuits, so if the check box lists differ, the other five lists are
        // never compared.
        result = equalityOfList(this.getCheckBoxFields(), model.getCheckBoxFields()) &&
                equalityOfList(this.getDateFields(), model.getDateFields()) &&
                equalityOfList(this.getDropDownFields(), model.getDropDownFields()) &&
                equalityOfList(this.getEditTextFields(), model.getEditTextFields()) &&
                equalityOfList(this.getRadioButtonFields(), model.getRadioButtonFields()) &&
                equalityOfList(this.getImageFields(), model.getImageFields());

        return result;
    }

    /**
     * Hashes the six lists equals compares, in the same order-sensitive way.
     */
    @Override
    public int hashCode() {
        // Runs the same pass that equals runs before comparing, so equal models are hashed from
        // lists in the same state.
        PdfUtil.nonNullArrays(this);
        return Objects.hash(checkBoxFields, dateFields, dropDownFields, editTextFields, radioButtonFields, imageFields);
    }

    /**
     * Deep-copies six lists of this model into the given model and swallows
     * CloneNotSupportedException. Unlike clone, it does not pass this model through
     * PdfUtil.nonNullArrays first, so any null list among the six makes cloneList throw
     * NullPointerException.
     */
    public void cloneInner(PdfDataModel model) {

        try {
            cloneInternal(model);
        } catch (CloneNotSupportedException unExpectedCase) {
            //Should not happen
        }
    }


    /**
     * Returns a new model with copies of the six lists and cloned entries. The copy's
     * freeImageFields stays null whatever this model holds.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        PdfUtil.nonNullArrays(this);

        PdfDataModel model = new PdfDataModel();
        cloneInternal(model);
        return model;
    }

    /**
     * The six setters run in a fixed order. If an element's clone throws partway through, the
     * target keeps the lists already set and its old values for the rest. The target's
     * freeImageFields is never changed.
     */
    private void cloneInternal(PdfDataModel model) throws CloneNotSupportedException {
        model.setCheckBoxFields(cloneList(this.getCheckBoxFields()));
        model.setDateFields(cloneList(this.getDateFields()));
        model.setDropDownFields(cloneList(this.getDropDownFields()));
        model.setEditTextFields(cloneList(this.getEditTextFields()));
        model.setImageFields(cloneList(this.getImageFields()));
        model.setRadioButtonFields(cloneList(this.getRadioButtonFields()));
    }

    /**
     * Builds a new list by calling clone on each element according to its runtime type. An element
     * of none of the six listed types, including null, is dropped. For example, [editA, null,
     * editB] becomes [cloneOfEditA, cloneOfEditB], one shorter than the input.
     */
    private List cloneList(List list) throws CloneNotSupportedException {

        // Sizing the list to the input length avoids regrowth, because at most one clone is added
        // per input element.
        List cloneList = new ArrayList(list.size());

        for (Object model : list) {

            if (model instanceof PdfEditTextDataModel) {
                cloneList.add(((PdfEditTextDataModel) model).clone());
            } else if (model instanceof PdfCheckBoxDataModel) {
                cloneList.add(((PdfCheckBoxDataModel) model).clone());
            } else if (model instanceof PdfDateDataModel) {
                cloneList.add(((PdfDateDataModel) model).clone());
            } else if (model instanceof PdfDropDownDataModel) {
                cloneList.add(((PdfDropDownDataModel) model).clone());
            } else if (model instanceof PdfRadioButtonDataModel) {
                cloneList.add(((PdfRadioButtonDataModel) model).clone());
            } else if (model instanceof PdfImageDataModel) {
                cloneList.add(((PdfImageDataModel) model).clone());
            }
        }
        return cloneList;
    }


    /**
     * list1 must be non-null. List.equals is order-sensitive.
     */
    private boolean equalityOfList(List list1, List list2) {
        return list1.equals(list2);
    }

    /**
     * Merges one page into oldPdfDataModel. For each template field of the edit text, date, check
     * box, radio button and drop-down types, the new list takes this model's entry when the field
     * lies on page page+1, and the old model's entry otherwise. The five new lists then replace
     * the old model's lists. Entries follow template order and are shared, not cloned, and the old
     * model's image lists are kept.
     */
    public void clonePage(PdfDataModel oldPdfDataModel, int page, Template template) {

        List<PdfEditTextDataModel> newPdfEditTextDataModelList = new ArrayList<>();
        for (PdfEditTextFieldModel pdfEditTextFieldModel : template.getEditTextFields()) {
            PdfEditTextDataModel pdfEditTextDataModel = PdfUtil.getEditTextDataById(pdfEditTextFieldModel.getId(), this);
            PdfEditTextDataModel oldPdfEditTextDataModel = PdfUtil.getEditTextDataById(pdfEditTextFieldModel.getId(), oldPdfDataModel);
            // The page argument is 0-based and rectangle pages are 1-based. For example, with page
            // 0, only fields whose rectangle page is 1 take the value from this model.
            if (pdfEditTextFieldModel.getRectangle().getPage() == page + 1) {
                // this field format should be updated. return newly drawn field
                newPdfEditTextDataModelList.add(pdfEditTextDataModel);
            } else {
                // this field format shouldn't update. return old value, if it is exists
                newPdfEditTextDataModelList.add(oldPdfEditTextDataModel);
            }
        }

        List<PdfDateDataModel> newPdfDateDataModelList = new ArrayList<>();
        for (PdfDateFieldModel pdfDateFieldModel : template.getDateFields()) {
            PdfDateDataModel pdfDateDataModel = PdfUtil.getDateDataById(pdfDateFieldModel.getId(), this);
            // The old entry is found by the id of this model's entry, not the template id, so this
            // model must hold a date entry for every template date field. Otherwise getId throws
            // NullPointerException. The check box, radio and drop-down loops below share this
            // rule.
            PdfDateDataModel oldPdfDateDataModel = PdfUtil.getDateDataById(pdfDateDataModel.getId(), oldPdfDataModel);
            if (pdfDateFieldModel.getRectangle().getPage() == page + 1) {
                newPdfDateDataModelList.add(pdfDateDataModel);
            } else {
                newPdfDateDataModelList.add(oldPdfDateDataModel);
            }
        }

        List<PdfCheckBoxDataModel> newPdfCheckBoxDataModelList = new ArrayList<>();
        for (PdfCheckBoxFieldModel pdfCheckBoxFieldModel : template.getCheckBoxFields()) {
            PdfCheckBoxDataModel pdfCheckBoxDataModel = PdfUtil.getCheckBoxDataById(pdfCheckBoxFieldModel.getId(), this);
            PdfCheckBoxDataModel oldPdfCheckBoxDataModel = PdfUtil.getCheckBoxDataById(pdfCheckBoxDataModel.getId(), oldPdfDataModel);
            if (pdfCheckBoxFieldModel.getRectangle().getPage() == page + 1) {
                newPdfCheckBoxDataModelList.add(pdfCheckBoxDataModel);
            } else {
                newPdfCheckBoxDataModelList.add(oldPdfCheckBoxDataModel);
            }
        }

        List<PdfRadioButtonDataModel> newPdfRadioButtonDataModelList = new ArrayList<>();
        for (PdfRadioButtonFieldModel pdfRadioButtonFieldModel : template.getRadioButtonFields()) {
            PdfRadioButtonDataModel pdfRadioButtonDataModel = PdfUtil.getRadioButtonDataById(pdfRadioButtonFieldModel.getId(), this);
            PdfRadioButtonDataModel oldPdfRadioButtonDataModel = PdfUtil.getRadioButtonDataById(pdfRadioButtonDataModel.getId(), oldPdfDataModel);
            // A radio group's page is taken from the option matching the current value, so a group
            // whose options sit on several pages counts as on the page of its selected option.
            PdfRadioButtonOptionModel pdfRadioButtonOptionModel = PdfUtil.getRadioButtonOptionById(pdfRadioButtonDataModel.getId(),
                    pdfRadioButtonDataModel.getValue(), template);
            if (pdfRadioButtonOptionModel.getRectangle().getPage() == page + 1) {
                newPdfRadioButtonDataModelList.add(pdfRadioButtonDataModel);
            } else {
                newPdfRadioButtonDataModelList.add(oldPdfRadioButtonDataModel);
            }
        }

        List<PdfDropDownDataModel> newPdfDropDownDataModelList = new ArrayList<>();
        for (PdfDropDownFieldModel pdfDropDownFieldModel : template.getDropDownFields()) {
            PdfDropDownDataModel pdfDropDownDataModel = PdfUtil.getDropDownDataById(pdfDropDownFieldModel.getId(), this);
            PdfDropDownDataModel oldPdfDropDownDataModel = PdfUtil.getDropDownDataById(pdfDropDownDataModel.getId(), oldPdfDataModel);
            if (pdfDropDownFieldModel.getRectangle().getPage() == page + 1) {
                newPdfDropDownDataModelList.add(pdfDropDownDataModel);
            } else {
                newPdfDropDownDataModelList.add(oldPdfDropDownDataModel);
            }
        }

        // clone
        oldPdfDataModel.setEditTextFields(newPdfEditTextDataModelList);
        // Once these setters run, the old model's lists hold the same objects as this model for
        // the chosen page, so later edits to those entries show in both models.
        oldPdfDataModel.setDateFields(newPdfDateDataModelList);
        oldPdfDataModel.setCheckBoxFields(newPdfCheckBoxDataModelList);
        oldPdfDataModel.setRadioButtonFields(newPdfRadioButtonDataModelList);
        oldPdfDataModel.setDropDownFields(newPdfDropDownDataModelList);
    }

    /**
     * Returns false at the first field on page page+1 whose entry here differs, by equals, from
     * the old model's entry with the same id. Fields on other pages are never compared, and image
     * lists are not checked. Because the page test comes first in each condition, equals is only
     * called on on-page entries.
     */
    public boolean equalsForPage(PdfDataModel oldPdfDataModel, int page, Template template) {

        for (PdfEditTextFieldModel pdfEditTextFieldModel : template.getEditTextFields()) {
            PdfEditTextDataModel pdfEditTextDataModel = PdfUtil.getEditTextDataById(pdfEditTextFieldModel.getId(), this);
            PdfEditTextDataModel oldEditText = PdfUtil.getEditTextDataById(pdfEditTextFieldModel.getId(), oldPdfDataModel);

            if (pdfEditTextFieldModel.getRectangle().getPage() == page + 1
                    && !pdfEditTextDataModel.equals(oldEditText)) {
                return false;
            }
        }
        for (PdfDateFieldModel pdfDateFieldModel : template.getDateFields()) {
            PdfDateDataModel pdfDateDataModel = PdfUtil.getDateDataById(pdfDateFieldModel.getId(), this);
            PdfDateDataModel oldDateText = PdfUtil.getDateDataById(pdfDateDataModel.getId(), oldPdfDataModel);
            if (pdfDateFieldModel.getRectangle().getPage() == page + 1
                    && !pdfDateDataModel.equals(oldDateText)) {
                return false;
            }
        }
        for (PdfCheckBoxFieldModel pdfCheckBoxFieldModel : template.getCheckBoxFields()) {
            PdfCheckBoxDataModel pdfCheckBoxDataModel = PdfUtil.getCheckBoxDataById(pdfCheckBoxFieldModel.getId(), this);
            PdfCheckBoxDataModel oldCheckText = PdfUtil.getCheckBoxDataById(pdfCheckBoxDataModel.getId(), oldPdfDataModel);
            if (pdfCheckBoxFieldModel.getRectangle().getPage() == page + 1
                    && !pdfCheckBoxDataModel.equals(oldCheckText)) {
                return false;
            }
        }
        for (PdfRadioButtonFieldModel pdfRadioButtonFieldModel : template.getRadioButtonFields()) {
            PdfRadioButtonDataModel pdfRadioButtonDataModel = PdfUtil.getRadioButtonDataById(pdfRadioButtonFieldModel.getId(), this);
            PdfRadioButtonDataModel oldRadioText = PdfUtil.getRadioButtonDataById(pdfRadioButtonDataModel.getId(), oldPdfDataModel);
            // As in clonePage, a radio group is checked only when its currently selected option
            // lies on the page.
            PdfRadioButtonOptionModel pdfRadioButtonOptionModel = PdfUtil.getRadioButtonOptionById(pdfRadioButtonDataModel.getId(),
                    pdfRadioButtonDataModel.getValue(), template);
            if (pdfRadioButtonOptionModel.getRectangle().getPage() == page + 1
                    && !pdfRadioButtonDataModel.equals(oldRadioText)) {
                return false;
            }
        }
        for (PdfDropDownFieldModel pdfDropDownFieldModel : template.getDropDownFields()) {
            PdfDropDownDataModel pdfDropDownDataModel = PdfUtil.getDropDownDataById(pdfDropDownFieldModel.getId(), this);
            PdfDropDownDataModel oldDropDownText = PdfUtil.getDropDownDataById(pdfDropDownDataModel.getId(), oldPdfDataModel);
            if (pdfDropDownFieldModel.getRectangle().getPage() == page + 1
                    && !pdfDropDownDataModel.equals(oldDropDownText)) {
                return false;
            }
        }
        // Also reached when the template has no fields on the page, so an empty page always counts
        // as equal.
        return true;
    }
}
