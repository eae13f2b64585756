package com.ixtatia.odxjobs.flash.cfg.jaxb;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the com.ixtatia.odxjobs.flash.cfg.jaxb package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The empty namespace URI makes flashjobConfig an unqualified element, matching the {} element
     * references used in the schema fragments. Changing it would change the root element's
     * namespace on both read and write.
     */
    private final static QName _FlashjobConfig_QNAME = new QName("", "flashjobConfig");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.ixtatia.odxjobs.flash.cfg.jaxb
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link FlashjobConfig }
     * 
     */
    public FlashjobConfig createFlashjobConfig() {
        // JAXBContext can find the classes of this package through this @XmlRegistry class. Each
        // create method returns a fresh instance with unset fields; defaults appear only through
        // the getters that supply them.
        return new FlashjobConfig();
    }

    /**
     * Create an instance of {@link Swil }
     * 
     */
    public Swil createSwil() {
        return new Swil();
    }

    /**
     * Create an instance of {@link MatchParameters }
     * 
     */
    public MatchParameters createMatchParameters() {
        return new MatchParameters();
    }

    /**
     * Create an instance of {@link VariantPatterns }
     * 
     */
    public VariantPatterns createVariantPatterns() {
        return new VariantPatterns();
    }

    /**
     * Create an instance of {@link Swils }
     * 
     */
    public Swils createSwils() {
        return new Swils();
    }

    /**
     * Create an instance of {@link Config }
     * 
     */
    public Config createConfig() {
        return new Config();
    }

    /**
     * Create an instance of {@link CompressData }
     * 
     */
    public CompressData createCompressData() {
        return new CompressData();
    }

    /**
     * Create an instance of {@link SecurityDll }
     * 
     */
    public SecurityDll createSecurityDll() {
        return new SecurityDll();
    }

    /**
     * Create an instance of {@link CallBackJob }
     * 
     */
    public CallBackJob createCallBackJob() {
        return new CallBackJob();
    }

    /**
     * Create an instance of {@link Workarounds }
     * 
     */
    public Workarounds createWorkarounds() {
        return new Workarounds();
    }

    /**
     * Create an instance of {@link History }
     * 
     */
    public History createHistory() {
        return new History();
    }

    /**
     * Create an instance of {@link VariantPattern }
     * 
     */
    public VariantPattern createVariantPattern() {
        return new VariantPattern();
    }

    /**
     * Create an instance of {@link LogicalBlock }
     * 
     */
    public LogicalBlock createLogicalBlock() {
        return new LogicalBlock();
    }

    /**
     * Create an instance of {@link MatchParameter }
     * 
     */
    public MatchParameter createMatchParameter() {
        return new MatchParameter();
    }

    /**
     * Create an instance of {@link Comparam }
     * 
     */
    public Comparam createComparam() {
        return new Comparam();
    }

    /**
     * Create an instance of {@link Histories }
     * 
     */
    public Histories createHistories() {
        return new Histories();
    }

    /**
     * Create an instance of {@link Comparams }
     * 
     */
    public Comparams createComparams() {
        return new Comparams();
    }

    /**
     * Create an instance of {@link CallBackJobs }
     * 
     */
    public CallBackJobs createCallBackJobs() {
        return new CallBackJobs();
    }

    /**
     * Create an instance of {@link MatchService }
     * 
     */
    public MatchService createMatchService() {
        return new MatchService();
    }

    /**
     * Create an instance of {@link BlockTable }
     * 
     */
    public BlockTable createBlockTable() {
        // This list of create methods should name every type in the package. A type left out here
        // is not reachable when the context is built from this factory.
        return new BlockTable();
    }

    /**
     * Create an instance of {@link Workaround }
     * 
     */
    public Workaround createWorkaround() {
        return new Workaround();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link FlashjobConfig }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "", name = "flashjobConfig")
    public JAXBElement<FlashjobConfig> createFlashjobConfig(FlashjobConfig value) {
        // This overload wraps an existing object as the global flashjobConfig element; the null
        // scope marks a global declaration. Marshalling this wrapper writes the root element name
        // from _FlashjobConfig_QNAME.
        return new JAXBElement<FlashjobConfig>(_FlashjobConfig_QNAME, FlashjobConfig.class, null, value);
    }

}
