/*
 * Registers readable labels for numeric request and message codes in the inherited
 * requestDescriptions table. Each entry is one put of a code and its label. Several codes are the
 * ones the request classes in this package pass to their superclass, and one is the alternate
 * message code that MosRequest sets.
 */
package app.ads;

public class RequestNameTable extends MessageCodes
  {
  /**
   * Labels exist only after this method has run; codes not listed here get no entry from it.
   */
  public static void registerRequestNames()
    {
    requestDescriptions.put(2130, "FB Authorization Request");
    requestDescriptions.put(2131, "FB Profile Picture Request");
    requestDescriptions.put(2132, "FB Profile Picture Download");
    requestDescriptions.put(2133, "FB Friend Request");
    requestDescriptions.put(2004, "Get Received Messages");
    requestDescriptions.put(2005, "Get Sent Messages");
    // 2009 is the code passed by BlockNumberRequest.
    requestDescriptions.put(2009, "Block Number");
    requestDescriptions.put(2015, "Send Message");
    requestDescriptions.put(2016, "Read Message");
    requestDescriptions.put(2019, "Email Debug Info");
    // 2025 is the code used by ImageUploadRequest's no-argument constructor.
    requestDescriptions.put(2025, "Upload Image");
    requestDescriptions.put(2026, "Thumbnail Load");
      
    requestDescriptions.put(2029, "Log Events to Server");
      
    requestDescriptions.put(2089, "Get Communications");
    requestDescriptions.put(2090, "Post Communications");
    requestDescriptions.put(2108, "Get Invite Message");
    requestDescriptions.put(2087, "Post Contacts Enum");   
    requestDescriptions.put(2088, "Locale Changed");

      /* Voice */
    requestDescriptions.put(2036, "Get SIP Credentials");
    requestDescriptions.put(2037, "Voice Network Quality");
    requestDescriptions.put(2038, "Active Call State");
    requestDescriptions.put(2042, "SIP Connect");
    requestDescriptions.put(2045, "Log call information");
      
    requestDescriptions.put(2050, "Get Tiles");
    requestDescriptions.put(2051, "Post Tiles");
    requestDescriptions.put(2052, "Upload Tile Image");
    requestDescriptions.put(2053, "Delete Tiles");
    requestDescriptions.put(2054, "Put Tile");

    requestDescriptions.put(2048, "Post Contacts");
    requestDescriptions.put(2060, "Get Contacts");
    // 2049 is the code passed by DeleteContactsRequest.
    requestDescriptions.put(2049, "Delete Contacts");

    requestDescriptions.put(2055, "Get Voicemail");
    requestDescriptions.put(2057, "Download Voicemail");
    
    requestDescriptions.put(2065, "Get Phone Register");
    requestDescriptions.put(2064, "Post Phone Register");
      
    requestDescriptions.put(2066, "New Contacts on Pinger");
    requestDescriptions.put(2069, "Delete Messages");
   
    requestDescriptions.put(2068, "Native Call State");
    requestDescriptions.put(2071, "Contact Sync Ended");
    
      /* Tones */
    requestDescriptions.put(2079, "Post Tone Assignment");
    requestDescriptions.put(2080, "Get Tone Assignment");
    requestDescriptions.put(2081, "Tone Purchase");
    requestDescriptions.put(2083, "Upload Profile Image");
    
    /* Voicemail Greetings */
    requestDescriptions.put(2084, "Post Voicemail Greeting");
    requestDescriptions.put(2085, "Get Voicemail Greeting");
    requestDescriptions.put(2086, "Download Voicemail Greeting");
    

    requestDescriptions.put(2091, "Log Usage Duration");

    requestDescriptions.put(2094, "Phone List Available");
    requestDescriptions.put(2095, "Post Phone Number");
    requestDescriptions.put(2096, "Get Phone Number");
    
   
    requestDescriptions.put(2097, "Get Voice Balance");
    requestDescriptions.put(2099, "Post Voice Balance");
    requestDescriptions.put(2100, "Voice Balance Updated");
    requestDescriptions.put(2102, "Voice Begin Call Log");
    requestDescriptions.put(2103, "Log Call Established");
    requestDescriptions.put(2104, "Log Call Ongoing");
    requestDescriptions.put(2105, "Voice Out of Minutes");
    requestDescriptions.put(2107, "Delete Conversation Items Async");
    
    requestDescriptions.put(2109, "Voice Feedback Probability");
    requestDescriptions.put(2110, "Voice Feedback");
    
    requestDescriptions.put(2112, "Get Tone");
    requestDescriptions.put(2113, "Post Tone");
    
    requestDescriptions.put(2114, "SKU Set");
    
    // 2115 is the code passed by PhoneAvailabilityRequest.
    requestDescriptions.put(2115, "Phone Availability");
    requestDescriptions.put(2116, "Phone Offer");

    requestDescriptions.put(2117, "Get Registration Fields");
    requestDescriptions.put(2118, "Post Registration Fields");
    
    // 2120 is the code passed by CommunicationCostsRequest.
    requestDescriptions.put(2120, "Get Communication Costs");
    requestDescriptions.put(2121, "Points Balance Update");
    requestDescriptions.put(2122, "Communication Costs Update");
    requestDescriptions.put(2123, "Show Number Verified Dialog");
    requestDescriptions.put(2124, "Pinger Network Post - check one number");
    requestDescriptions.put(2125, "Pinger Network Post - check multiple numbers");
    requestDescriptions.put(2127, "Tile picture updated");
    
    // 2134 is the code MosRequest passes to its superclass and sets as msg.what for every start
    // type other than "no_registration".
    requestDescriptions.put(2134, "Mos");
    // 6137 has no request of its own; MosRequest sets msg.what to 6137 when the start type is
    // "no_registration", so that message code needs its own label.
    requestDescriptions.put(6137, "Mos - no registration");
    
    // 2138 is the code passed by LogoutRequest.
    requestDescriptions.put(2138, "Logout account");
    
    requestDescriptions.put(2144, "BSM Reporting");
    // 2145 is the code passed by CheckPingerNetworkRequest, for both its single-number and list
    // constructors.
    requestDescriptions.put(2145, "Post Check Number");
    
    requestDescriptions.put(2147, "Get Push Notification");
    requestDescriptions.put(2148, "Track Push Notification");
    requestDescriptions.put(2149, "Test Push Notification Timeout");
    
    requestDescriptions.put(2150, "No internet connection");
    requestDescriptions.put(2151, "Conversation Force Fading");
    
    requestDescriptions.put(2153, "Get Username");
    
    requestDescriptions.put(2158, "Groups Create");
    requestDescriptions.put(2159, "Groups Get");
    requestDescriptions.put(2160, "Groups Get Members");
    requestDescriptions.put(2161, "Group Leave");
    requestDescriptions.put(2162, "Groups Members Add");
    
    requestDescriptions.put(2164, "Perf Event");
    // 2166 is the code passed by WifiMappingRequest.
    requestDescriptions.put(2166, "Post Wifi Mapping");

    requestDescriptions.put(2167, "Deactivate Account");
    requestDescriptions.put(2168, "Log Info");
    requestDescriptions.put(2169, "SIP Connect P2P");
    }
  }
