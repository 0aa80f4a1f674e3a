/*
 * Empty subclass of AtlApplication; all behaviour comes from the parent class.
 */
package cat.barcelonavisual.application;

import es.selmeria.libraries.application.AtlApplication;

public class BVApplication extends AtlApplication {
}
