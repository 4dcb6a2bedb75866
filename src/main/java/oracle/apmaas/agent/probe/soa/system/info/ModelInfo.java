/*
 * Resolves a BasicInfo into fabric composite models and classifies the target as a local binding,
 * service, component, reference or event network call. The fabric mesh is fetched on first use and
 * kept in a static field shared by all calls. parse looks up the composite by its DN, then probes
 * the composite's services, components and references by target name in that order, stopping at
 * the first match. It sets the matching flag together with a binding or implementation type, or
 * the special event genre when nothing matches but an event name is present.
 */
package oracle.apmaas.agent.probe.soa.system.info;

import oracle.apmaas.agent.instrumentation.definition.OperationGenre;
import oracle.fabric.blocks.BindingType;
import oracle.fabric.blocks.ImplementationType;
import oracle.fabric.blocks.mesh.FabricMesh;
import oracle.fabric.composite.model.ComponentModel;
import oracle.fabric.composite.model.CompositeModel;
import oracle.fabric.composite.model.ReferenceModel;
import oracle.fabric.composite.model.ServiceModel;
import oracle.integration.platform.kernel.FabricMeshUtils;

public class ModelInfo {

    /**
     * Filled on the first parse call and reused by every later call.
     */
    private static FabricMesh fabricMesh = null;

    public CompositeModel compositeModel;
    public ServiceModel serviceModel;
    public ComponentModel componentModel;
    public ReferenceModel referenceModel;
    public boolean isEDN;
    public boolean isLocal;
    public boolean isService;
    public boolean isReference;
    public boolean isComponent;
    public ImplementationType implementationType;
    public BindingType bindingType;
    public String specialBindingType;

    public static ModelInfo parse(BasicInfo basicInfo) {
        if (fabricMesh == null) {
            fabricMesh = FabricMeshUtils.getFabricMesh();
        }

        ModelInfo modelInfo = new ModelInfo();

        if (basicInfo.compositeDN != null) {
            CompositeModel compositeModel = fabricMesh.getComposite(basicInfo.compositeDN);
            modelInfo.compositeModel = compositeModel;
        }

        // With no target name, only compositeModel may be set and every flag stays false, even
        // when an event name is present.
        if (basicInfo.targetName != null) {
            if (modelInfo.compositeModel != null) {
                // A local call is flagged before any lookup, so serviceModel, componentModel and
                // referenceModel all stay null.
                if (basicInfo.isLocal) {
                    modelInfo.isLocal = true;
                    modelInfo.bindingType = new BindingType("binding.local");
                } else if ((modelInfo.serviceModel = modelInfo.compositeModel.getService(basicInfo.targetName)) != null) {
                    modelInfo.isService = true;
                    modelInfo.bindingType = modelInfo.serviceModel.getImplementationType();
                } else if ((modelInfo.componentModel = modelInfo.compositeModel.getComponent(basicInfo.targetName)) != null) {
                    modelInfo.isComponent = true;
                    modelInfo.implementationType = modelInfo.componentModel.getImplementationType();
                } else if ((modelInfo.referenceModel = modelInfo.compositeModel.getReference(basicInfo.targetName)) != null) {
                    modelInfo.isReference = true;
                    modelInfo.bindingType = modelInfo.referenceModel.getImplementationType();
                } else if (basicInfo.eventName != null) { //dn lookup failed with dn name, so assume edn
                    modelInfo.isEDN = true;
                    modelInfo.specialBindingType = OperationGenre.SOA_EDN; 
                }
            } else if (basicInfo.eventName != null) { //dn lookup failed, so assume edn
                modelInfo.isEDN = true;
                modelInfo.specialBindingType = OperationGenre.SOA_EDN; 
            }
        }

        return modelInfo;
    }

}
