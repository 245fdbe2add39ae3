// Stand-in for the SearchDialog library (ir.mirrajabi.searchdialog): an item that the search dialog
// can list; getTitle() is the text shown for it.
package ir.mirrajabi.searchdialog.core;

public interface Searchable
{
    String getTitle();
}
