package it.milevo.app.redux.fideuram.client.rud;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the it.milevo.app.redux.fideuram.client.rud package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: it.milevo.app.redux.fideuram.client.rud
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link BusinessLogicException }
     * 
     */
    public BusinessLogicException createBusinessLogicException() {
        // Every method here returns a fresh instance with default field values and keeps no state.
        // JAXB finds this class through @XmlRegistry when a context is built for the package, so
        // removing a method can stop that type from binding.
        return new BusinessLogicException();
    }

    /**
     * Create an instance of {@link GetByIdUnivocoInParams }
     * 
     */
    public GetByIdUnivocoInParams createGetByIdUnivocoInParams() {
        return new GetByIdUnivocoInParams();
    }

    /**
     * Create an instance of {@link SearchInParams }
     * 
     */
    public SearchInParams createSearchInParams() {
        return new SearchInParams();
    }

    /**
     * Create an instance of {@link Documenti }
     * 
     */
    public Documenti createDocumenti() {
        return new Documenti();
    }

    /**
     * Create an instance of {@link Attributi }
     * 
     */
    public Attributi createAttributi() {
        return new Attributi();
    }

    /**
     * Create an instance of {@link DeleteInParams }
     * 
     */
    public DeleteInParams createDeleteInParams() {
        return new DeleteInParams();
    }

    /**
     * Create an instance of {@link InsertInParams }
     * 
     */
    public InsertInParams createInsertInParams() {
        return new InsertInParams();
    }

    /**
     * Create an instance of {@link InfoDocumento }
     * 
     */
    public InfoDocumento createInfoDocumento() {
        return new InfoDocumento();
    }

    /**
     * Create an instance of {@link ReprintInParams }
     * 
     */
    public ReprintInParams createReprintInParams() {
        return new ReprintInParams();
    }

    /**
     * Create an instance of {@link SearchOutParams }
     * 
     */
    public SearchOutParams createSearchOutParams() {
        return new SearchOutParams();
    }

    /**
     * Create an instance of {@link NomeAttributo }
     * 
     */
    public NomeAttributo createNomeAttributo() {
        return new NomeAttributo();
    }

    /**
     * Create an instance of {@link ReprintOutParams }
     * 
     */
    public ReprintOutParams createReprintOutParams() {
        return new ReprintOutParams();
    }

    /**
     * Create an instance of {@link GetByIdUnivocoOutParams }
     * 
     */
    public GetByIdUnivocoOutParams createGetByIdUnivocoOutParams() {
        return new GetByIdUnivocoOutParams();
    }

    /**
     * Create an instance of {@link InfoOperazione }
     * 
     */
    public InfoOperazione createInfoOperazione() {
        return new InfoOperazione();
    }

    /**
     * Create an instance of {@link GetInParams }
     * 
     */
    public GetInParams createGetInParams() {
        return new GetInParams();
    }

    /**
     * Create an instance of {@link UpdateInParams }
     * 
     */
    public UpdateInParams createUpdateInParams() {
        return new UpdateInParams();
    }

    /**
     * Create an instance of {@link InsertOutParams }
     * 
     */
    public InsertOutParams createInsertOutParams() {
        return new InsertOutParams();
    }

    /**
     * Create an instance of {@link Attributo }
     * 
     */
    public Attributo createAttributo() {
        return new Attributo();
    }

    /**
     * Create an instance of {@link UpdateOutParams }
     * 
     */
    public UpdateOutParams createUpdateOutParams() {
        return new UpdateOutParams();
    }

    /**
     * Create an instance of {@link DeleteOutParams }
     * 
     */
    public DeleteOutParams createDeleteOutParams() {
        return new DeleteOutParams();
    }

    /**
     * Create an instance of {@link Documento }
     * 
     */
    public Documento createDocumento() {
        return new Documento();
    }

    /**
     * Create an instance of {@link NomiAttributi }
     * 
     */
    public NomiAttributi createNomiAttributi() {
        // Its nomeAttributo list stays null until getNomeAttributo is first called.
        return new NomiAttributi();
    }

    /**
     * Create an instance of {@link GetOutParams }
     * 
     */
    public GetOutParams createGetOutParams() {
        return new GetOutParams();
    }

}
