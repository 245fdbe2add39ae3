// Stand-in for the SearchDialog library (ir.mirrajabi.searchdialog): receives a filter's result list;
// the dialog's own listener shows that list.
package ir.mirrajabi.searchdialog.core;

import java.util.ArrayList;

public interface FilterResultListener<T extends Searchable>
{
    void onFilter(ArrayList<T> items);
}
