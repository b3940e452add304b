/*
 * Lists this host's IPv4 addresses and derives a broadcast address from each one. Interfaces whose
 * display name starts with "lo" and loopback addresses are skipped. Each broadcast address is
 * formed by replacing the last octet with 255, which assumes a /24 network. int2address converts a
 * packed int into dotted form, lowest byte first.
 */
package com.velvivio.moviereading.misc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

class NetworkTools
{
    public NetworkTools()
    {
    }

    private static InetAddress[] getLocalAddresses()
    {
        List<InetAddress> array = new ArrayList<>();

        Enumeration<NetworkInterface> en = null;
        try
        {
            en = NetworkInterface.getNetworkInterfaces();
        }
        catch (SocketException ignored)
        {
        }
        // en stays null if enumerating interfaces throws SocketException, and the method then
        // returns an empty array.
        while ((en != null) && en.hasMoreElements())
        {
            NetworkInterface ni = en.nextElement();

            /* skip local loop back device */
            if (ni.getDisplayName().startsWith("lo"))
                continue;

            /*
             * cycle through available addresses
             */
            Enumeration<InetAddress> ena = ni.getInetAddresses();
            while (ena.hasMoreElements())
            {
                InetAddress ia = ena.nextElement();
                // Only IPv4 addresses are kept, so getAddress later returns exactly four bytes,
                // which the indexing in getBroadcastAddresses relies on.
                if (ia.isLoopbackAddress() || !(ia instanceof Inet4Address))
                    continue;
                array.add(ia);
            }
        }

        /* return array to caller */
        return array.toArray(new InetAddress[array.size()]);
    }

    public static InetAddress[] getBroadcastAddresses()
    {
        /* declarations */
        List<InetAddress> array = new ArrayList<>();

        /* enumerate local addresses */
        InetAddress[] addressArray = getLocalAddresses();
        for (InetAddress add : addressArray)
        {
            /* build broadcast address */
            byte[] arr = add.getAddress();
            String str = String.format(Locale.US, "%d.%d.%d.%d", arr[0] & 0xFF, arr[1] & 0xFF, arr[2] & 0xFF, 255);

            /* create InetAddress */
            InetAddress address = null;
            try
            {
                // A numeric literal like this is parsed without a name lookup. On failure the
                // stack trace is printed and the address is skipped.
                address = InetAddress.getByName(str);
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
            }
            if (address != null)
            {
                array.add(address);
            }
        }

        /* return array to caller */
        return array.toArray(new InetAddress[array.size()]);
    }
    private static InetAddress int2address(int address)
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 4; i++)
        {
            s.append(((address >> i * 8) & 0xFF));
            if (i < 3)
            {
                s.append(".");
            }
        }
        InetAddress addr = null;
        try
        {
            addr = InetAddress.getByName(s.toString());
        }
        catch (UnknownHostException ignored)
        {
        }
        // null when the built string cannot be resolved.
        return addr;
    }
}
