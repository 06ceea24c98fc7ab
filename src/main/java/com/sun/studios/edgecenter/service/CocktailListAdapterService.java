/*
 * Supplies the widget list's RemoteViewsFactory by creating a new CocktailListAdapterFactory tied
 * to the application context on every request.
 */
package com.sun.studios.edgecenter.service;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.sun.studios.edgecenter.provider.CocktailListAdapterFactory;

public class CocktailListAdapterService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
       return new CocktailListAdapterFactory(this.getApplicationContext());
    }
}
