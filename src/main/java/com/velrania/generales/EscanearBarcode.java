package com.velrania.generales;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Clase abstracta que recibe el resultado del escaneo de códigos de barras
 */
public abstract class EscanearBarcode implements ZXingScannerView.ResultHandler
{
    /**
     * Subclasses receive each decoded barcode result from the ZXing scanner view.
     */
    @Override
    public abstract void handleResult(Result result);
}
