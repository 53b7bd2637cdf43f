package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

/**
 * Stand-in for DBFlow's BaseModel: a table class whose save and update go through the
 * ModelAdapter that the generated database registered for it.
 */
public class BaseModel implements Model {

    @Override
    public void save() {
        getModelAdapter().save(this);
    }

    @Override
    public void update() {
        getModelAdapter().update(this);
    }

    @SuppressWarnings("unchecked")
    private ModelAdapter<BaseModel> getModelAdapter() {
        return (ModelAdapter<BaseModel>) FlowManager.getModelAdapter(getClass());
    }
}
