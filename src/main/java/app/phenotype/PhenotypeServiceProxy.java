/*
 * Presents a remote binder as a PhenotypeService, tagged with the same descriptor that
 * PhenotypeClient queries.
 */
package app.phenotype;

import android.os.IBinder;

public final class PhenotypeServiceProxy extends BinderInterfaceBase implements PhenotypeService {

    PhenotypeServiceProxy(IBinder phenotypeService) {
        super(phenotypeService, "com.google.android.gms.phenotype.internal.IPhenotypeService");
    }

}
