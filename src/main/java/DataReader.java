/*
 * Reads values from a DataInputStream in little-endian order by assembling the bytes itself, since
 * DataInputStream's own readShort and readInt are big-endian.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class DataReader
{
   private              DataInputStream               input;

   public DataReader(DataInputStream stream)
   {
      input = stream;
   }

   public final byte readByte() throws IOException
   {
      return input.readByte();
   }

   public final short readShort() throws IOException
   {
      // Low byte first: bytes 0x34 then 0x12 give 0x1234.
      return (short) ((input.readByte() & 0xFF) | (input.readByte() << 8));
   }

   public final int readInt() throws IOException
   {
      byte a = input.readByte();
      byte b = input.readByte();
      byte c = input.readByte();
      byte d = input.readByte();
      // Bytes 01 00 00 80 give 0x80000001; masking each byte keeps its sign from spreading into
      // higher bits.
      return (d & 0xFF) << 24 | (c & 0xFF) << 16 | (b & 0xFF) << 8 | (a & 0xFF);
   }

   public final void close() throws IOException
   {
      input.close();
   }

   public final long skipBytes(long count) throws IOException
   {
      return input.skip(count);
   }

}
