/*
 * Stand-in for the host business-object framework: a business-object record.
 */
package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Declares only a few methods; the host interface has many more, including other setValue
 * overloads.
 */
public interface MboRemote
{
	String getString(String attribute) throws MXException, RemoteException;

	int getInt(String attribute) throws MXException, RemoteException;

	boolean getBoolean(String attribute) throws MXException, RemoteException;

	boolean isNull(String attribute) throws MXException, RemoteException;

	void setValue(String attribute, String value, long accessFlags) throws MXException, RemoteException;

	String getName() throws MXException, RemoteException;

	MboRemote getOwner() throws MXException, RemoteException;

	Translate getTranslator() throws MXException, RemoteException;
}
