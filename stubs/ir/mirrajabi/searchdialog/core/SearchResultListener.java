// Stand-in for the SearchDialog library (ir.mirrajabi.searchdialog): told which row of the search
// dialog was tapped; position is the row's index in the list the dialog is showing.
package ir.mirrajabi.searchdialog.core;

@SuppressWarnings("rawtypes")
public interface SearchResultListener<T extends Searchable>
{
    void onSelected(BaseSearchDialogCompat dialog, T item, int position);
}
