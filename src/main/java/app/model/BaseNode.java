/*
 * Abstract content model whose public constructor takes an Owner but neither stores nor uses it.
 */
package app.model;

import app.common.Owner;

import app.base.ContentModel;
import app.base.BaseModel;

public abstract class BaseNode extends BaseModel implements ContentModel {

    private BaseNode() {
    }

    public BaseNode(Owner owner){
        this();
    }
}
