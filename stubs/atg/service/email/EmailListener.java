// Stand-in for ATG Dynamo (atg.service.email.EmailListener): the type only, as the project uses it.
package atg.service.email;

/**
 * ATG's EmailListener declares sendEmailEvent; this stub declares no methods.
 */
public interface EmailListener {
}
