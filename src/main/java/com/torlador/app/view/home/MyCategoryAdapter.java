package com.torlador.app.view.home;

import android.content.Context;

import com.torlador.app.view.home.bean.CategoryModel;

import java.util.List;

/**
 * The category grid of CategoryFragment: the same cells (cover, name, disabled ones faded) as the
 * belsatec category grid, so it reuses that adapter.
 */
class MyCategoryAdapter extends com.belsatec.app.page.category.MyCategoryAdapter {
    public MyCategoryAdapter(Context context, List<CategoryModel> categoryList) {
        super(context, categoryList);
    }
}
