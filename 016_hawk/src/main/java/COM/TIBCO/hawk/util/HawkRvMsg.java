/*
 * Carries a TibrvMsg across Java serialization as gzip-compressed bytes. The constructor
 * compresses the message's byte form into rvmsg, the only serialized field, and getTibrvMsg
 * inflates it back into a new TibrvMsg.
 */
package COM.TIBCO.hawk.util;

import com.tibco.tibrv.TibrvException;
import com.tibco.tibrv.TibrvMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Class to utilise the serializable interface and compress the TibrvMsg object
 * before writing it to a remote object stream.
 */
public class HawkRvMsg implements java.io.Serializable
{
   // serialization support
   static final long serialVersionUID = -8149162960783610096L;

   /**
    * Storage for the actual msg.
    */
   private byte[] rvmsg;

   /****************************************
    * Public Methods
    ****************************************/
   public TibrvMsg getTibrvMsg()
      throws java.io.IOException, TibrvException
   {
      ByteArrayInputStream inBuffer = new ByteArrayInputStream(rvmsg);
      GZIPInputStream gzis = new GZIPInputStream(inBuffer);

      int b;
      ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
      // Copies the inflated stream one byte at a time until read returns -1 at the end of the gzip
      // data.
      while((b = gzis.read()) != -1)
      {
         outBuffer.write(b);
      }
      outBuffer.flush();
      outBuffer.close();

      return new TibrvMsg(outBuffer.toByteArray());
   }

   /****************************************
    * Constructors
    ****************************************/
   public HawkRvMsg( TibrvMsg message )
      throws java.io.IOException, TibrvException
   {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      GZIPOutputStream gzos = new GZIPOutputStream(buffer);

      byte[] msg = message.getAsBytes();

      gzos.write(msg, 0, msg.length);
      gzos.flush();
      // close, not flush, writes the remaining deflated data and the gzip trailer into buffer;
      // bytes taken before it would be data GZIPInputStream cannot read to the end.
      gzos.close();

      rvmsg = buffer.toByteArray();
   }
}
