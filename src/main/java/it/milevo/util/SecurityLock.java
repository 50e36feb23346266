package it.milevo.util;

/**
 *  This interface is really bad-boy style: from it you can subclass and define the
 *  checkAccess() method which allows people thru.
 *  How to protect targeted object? Use the setSecurityLock method!
 *
 */
public interface SecurityLock
{
    /**
     *  Perform security check. If someone calls this
     *  method trying to obtain the Lock we gave, then
     *  you must be mean and ask him his name, surname,
     *  even his parents' names and the reason why he
     *  wants this lock.
     *  As alternative, check if the passed-in object
     *  is an object you know, which can be able to
     *  perform a specific job on target object.
     *  If this is implemented in a good way, those
     *  who wants to protect targeted object might refer
     *	to the method passed-in object inquiry in order
     *  to perform an authorization check before executing
     *	it to protect sensitive data or certain operations
     *  on targeted object.
     *
     *  @param callerObject The object which is calling this method
     *			(the check is usually done between a protected targeted
     *			object, which usually holds instance of this interface,
     *			and an enquiring object which may want to access targeted
     *			object's protected sensitive data)
     *
     *  @throws IWException if passed-in object doesn't have
     *			rights to perform targeted object calls listed between
     *			// -[@]- and -[@]- tags.
     */
    void checkAccess(Object callerObject) throws IWException;
}
