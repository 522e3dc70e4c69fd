package app.phenotype;

import android.os.IInterface;

/**
 * Binder interface of the phenotype service, named by
 * "com.google.android.gms.phenotype.internal.IPhenotypeService".
 */
public interface PhenotypeService extends IInterface {
}
