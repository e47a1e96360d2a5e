/*
 * Static helpers over W3C DOM trees: slash-separated path lookups that return nodes, sibling lists
 * or typed values with defaults, conversion of a DOM element into a linked XmlNode tree, and
 * loading, creating and writing DOM documents. Path lookups all go through getPathNode, and the
 * typed getters then read text through getNodeString, so a missing node or unparsable text yields
 * the caller's default instead of an error. The stream, file and byte parse overloads reach
 * parse_sub through LoadXmlDocument; they catch and print any failure and return null. No state is
 * kept between calls.
 */
package com.renvimex.walkertouch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlParser {
  /**
   * A null map gives the default, and a missing key gives a null node, which getNodeFloat also
   * turns into the default; the Int and String variants below behave the same way.
   */
  public static float getNodeMapFloat(HashMap<String,Node>map,String key,float def){
    if(map==null)return def;
    return getNodeFloat(map.get(key),def);
  }

  public static int getNodeMapInt(HashMap<String,Node>map,String key,int def){
    if(map==null)return def;
    return getNodeInt(map.get(key),def);
  }

  public static String getNodeMapString(HashMap<String,Node>map,String key,String def){
    if(map==null)return def;
    return getNodeString(map.get(key),def);
  }

  /**
   * Resolves path first, then maps each direct element child's tag name to its node. When several
   * children share a name, the later sibling overwrites the earlier one, so the last one wins.
   * Text, comments and other non-element children are skipped, and an unresolved path gives an
   * empty map, never null.
   */
  public static HashMap<String,Node> getChildMap(Node node,String path){
    HashMap<String,Node>ret=new HashMap<String,Node>();
    node=getPathNode(node,path);
    if(node==null)return ret;

    node=node.getFirstChild();
    while(node!=null){
      if(node.getNodeType()==Node.ELEMENT_NODE){
        ret.put(node.getNodeName(),node);
      }
      node=node.getNextSibling();
    }
    return ret;
  }

  /**
   * Collects the node the path resolves to plus every later sibling with the same name, using the
   * name that getPathNode writes into node_name. With "list/item#2" the list starts at the third
   * item and then adds the items after it, leaving out the earlier ones. An attribute path yields
   * at most one entry, since a DOM attribute has no siblings. A null or empty path returns just
   * the starting node.
   */
  public static ArrayList<Node> getPathNodeList(Node node,String path){
    ArrayList<Node>ret=new ArrayList<Node>();
    if(node==null)return ret;

    if(path==null||path.length()==0){
      ret.add(node);
      return ret;
    }

    StringBuilder node_name=new StringBuilder();
    node=getPathNode(node, path,node_name);
    if(node==null)return ret;

    ret.add(node);
    node=node.getNextSibling();

    while(node!=null){
      if(node.getNodeName().equals(node_name.toString())){
        ret.add(node);
      }
      node=node.getNextSibling();
    }

    return ret;
  }

  public static Node getPathNodeMatch(Node node,String path,String text){
    String attr=null;
    int i=path.indexOf('@');
    if(i!=-1){
      attr=path.substring(i);
      path=path.substring(0, i);
    }
    ArrayList<Node>list=getPathNodeList(node,path);
    for(Node node1:list){
      String text1=getPathString(node1,attr, "");
      if(text1.equals(text))return node1;
    }
    return null;
  }

  public static Node getPathNode(Node node,String path){
    return getPathNode(node,path,null);
  }

  public static Node getPathNode(Node node,String path,StringBuilder node_name){
    if(node==null)return null;
    if(path==null||path.length()==0)return node;

    String pp[]=path.split("/");
    String child_name=path;
    String attr_name=null;

    for(int n=0;n<pp.length;n++){
      child_name=pp[n];

      int pos_attr=child_name.indexOf("@");
      if(pos_attr!=-1){
        attr_name=child_name.substring(pos_attr+1);
        child_name=child_name.substring(0,pos_attr);
      }else{
        attr_name=null;
      }
      
      int mm=0;
      int pos=child_name.indexOf("#");
      if(pos!=-1){
        mm=Integer.valueOf(child_name.substring(pos+1));
        child_name=child_name.substring(0,pos);
      }

      if(child_name.length()>0){
        node=node.getFirstChild();
        while(node!=null){
          if(node.getNodeName().equals(child_name)){
            if(mm--==0)break;
          }
          node=node.getNextSibling();
        }
        if(node==null)return null;
      }
    }
    if(attr_name!=null){
      // node_name receives the attribute name or the last element name, which getPathNodeList uses
      // to match siblings.
      if(node_name!=null)node_name.append(attr_name);
      node=node.getAttributes().getNamedItem(attr_name);
    }else{
      if(node_name!=null)node_name.append(child_name);
    }
    return node;
  }

  public static float getPathFloat(Node root,String path,float def){
    Node node=getPathNode(root,path);
    return getNodeFloat(node,def);
  }

  public static int getPathInt(Node root,String path,int def){
    Node node=getPathNode(root,path);
    return getNodeInt(node,def);
  }

  public static String getPathString(Node root,String path,String def){
    Node node=getPathNode(root,path);
    return getNodeString(node,def);
  }

  /**
   * The whole text content goes to Integer.valueOf, which rejects surrounding whitespace, so " 5"
   * or "5.0" gives def; a missing node also gives def.
   */
  static public int getNodeInt(Node node,int def){
    String text=getNodeString(node,null);
    if(text==null)return def;

    try{
      int ret=Integer.valueOf(text);
      return ret;
    }catch(NumberFormatException e){
      return def;
    }
  }

  /**
   * Float.valueOf ignores leading and trailing whitespace, so " 2.5\n" parses; other unparsable
   * text or a missing node gives def.
   */
  static public float getNodeFloat(Node node,float def){
    String text=getNodeString(node,null);
    if(text==null)return def;

    try{
      float ret=Float.valueOf(text);
      return ret;
    }catch(NumberFormatException e){
      return def;
    }
  }

  /**
   * For an element, getTextContent joins the text of all descendants, so a node with child
   * elements returns their combined text; for an attribute it returns the value.
   */
  static public String getNodeString(Node node,String def){
    if(node==null)return def;
    return node.getTextContent();
  }
  
  /**
   * Recursively copies an element into an XmlNode with its tag name, its attributes, and either a
   * text value or a child array, and links each child back through parent.
   */
  private static XmlNode parse_sub(Node node){
    XmlNode xnode=new XmlNode();

    xnode.name=new String(((Element)node).getTagName());
    xnode.attribute=new HashMap<String,String>();

    NamedNodeMap attrs=node.getAttributes();
    if(attrs!=null){
      for(int n=0;n<attrs.getLength();n++){
        Attr attr=(Attr)attrs.item(n);
        xnode.attribute.put(new String(attr.getName()), new String(attr.getValue()));
      }
    }

    String text="";
    boolean textOnly=false;
    NodeList children=node.getChildNodes();
    // Text-only means the first child and every later child are text nodes; a single element,
    // comment or CDATA section among them clears the flag.
    if(children.getLength()>0&&children.item(0).getNodeType()==Node.TEXT_NODE){
      textOnly=true;
      int cb=children.getLength();
      StringBuffer text_buffer=new StringBuffer(1024);
      for(int i=0;i<cb;i++){
        if(children.item(i).getNodeType()==Node.TEXT_NODE){
          text_buffer.append(children.item(i).getNodeValue());
        }else{
          textOnly=false;
          break;
        }
      }
      if(textOnly){
        text=text_buffer.toString();
      }
    }

    // There are three outcomes. No children gives value "" and no child array. Text-only gives the
    // joined text. Anything else gives value null and an array of the element children only, so
    // text between elements, including whitespace, is dropped. Example: <a>x<b/></a> gives value
    // null and one child b.
    if(children.getLength()==0){
      xnode.child=null;
      xnode.value="";
    }else if(textOnly){
      xnode.child=null;
      xnode.value=new String(text);
    }else{
      xnode.value=null;
      ArrayList<XmlNode>list=new ArrayList<XmlNode>();

      node=node.getFirstChild();
      while(node!=null){
        if(node.getNodeType()==Node.ELEMENT_NODE){
          XmlNode child=parse_sub(node);
          child.parent=xnode;
          list.add(child);
        }
        node=node.getNextSibling();
      }
      xnode.child=list.toArray(new XmlNode[0]);
    }
    return xnode;
  }
  
  static public XmlNode parse(Element element){
    return parse_sub(element); 
  }
  
  /**
   * Any parse or I/O failure is printed and null is returned; the stream is left open for the
   * caller.
   */
  static public XmlNode parse(InputStream is){
    XmlNode root_node=null;
    try{ 
      Document doc=LoadXmlDocument(is);
      root_node=parse_sub(doc.getDocumentElement());
    }catch(Exception e){
      e.printStackTrace();
    }
    return root_node;
  }
  
  /**
   * Opens the file, delegates to parse(InputStream), and closes the stream in finally whether or
   * not parsing succeeded; a missing file is printed and gives null.
   */
  static public XmlNode parse(String path){
    XmlNode root_node=null;
    InputStream is=null;
    try{
      is=new FileInputStream(new File(path));
      root_node=parse(is);
    }catch(Exception e){
      e.printStackTrace();
    }finally{
      if(is!=null){
        try{
          is.close();
        }catch(IOException e){
          e.printStackTrace();
        }
      }
    }
    return root_node;
  }
  
  static public XmlNode parse(byte buffer[]){
    InputStream is=new ByteArrayInputStream(buffer);
    return parse(is);
  }
  
  /**
   * Returns false when the single read yields fewer than 8 bytes, and false after logging when
   * opening or reading throws. Otherwise it returns CheckXmlBuffer's verdict on those first 8
   * bytes.
   */
  static public boolean CheckXmlFile(String path){
    File file=new File(path);
    try{
      InputStream is=new FileInputStream(file);
      byte buffer[]=new byte[8];
      int ret=is.read(buffer,0,8);
      if(ret!=8){
        is.close();
        return false;
      }
      boolean result=CheckXmlBuffer(buffer);
      is.close();
      
      return result;
    }catch(FileNotFoundException e){
      e.printStackTrace();
    }catch(IOException e){
      e.printStackTrace();
    }
    log.i("xml error 9");
    return false;
  }
  
  static public boolean CheckXmlBuffer(byte buffer[]){
    return true;
  }

  /**
   * Logs the name, the value and each attribute, then recurses into the children depth-first.
   * attribute must be non-null, and parse_sub always sets it.
   */
  static public void dumpNode(XmlNode xnode){
    log.i("name="+xnode.name);
    log.i("value="+xnode.value);
    for(String key:xnode.attribute.keySet()){
      log.i("attr name="+key+" value="+xnode.attribute.get(key));
    }
    if(xnode.child!=null){
      for(XmlNode child:xnode.child){
        dumpNode(child);
      }
    }
  }
  static public void dumpNode(XmlNode xnode[]){
    for(XmlNode child:xnode){
      dumpNode(child);
    }
  }

  // new write xml
  static public Document LoadXmlDocument(InputStream is) throws ParserConfigurationException,SAXException,IOException{
    DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
    // Turns off external general entities, external parameter entities and external DTD loading
    // wherever the parser implementation recognises these features. An unrecognised feature is
    // ignored by setFeatureIfSupported, and the factory default stays in effect.
    setFeatureIfSupported(factory,"http://xml.org/sax/features/external-general-entities",false);
    setFeatureIfSupported(factory,"http://xml.org/sax/features/external-parameter-entities",false);
    setFeatureIfSupported(factory,"http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
    DocumentBuilder builder=factory.newDocumentBuilder();
    return builder.parse(is);
  }
  private static void setFeatureIfSupported(DocumentBuilderFactory factory,String name,boolean value){
    try{
      factory.setFeature(name,value);
    }catch(ParserConfigurationException e){
      // feature not recognised by this parser implementation
    }
  }
  /**
   * Creates an empty document whose root element has the given name, with an empty namespace URI
   * and no doctype.
   */
  static public Document CreateXmlDocument(String root_name)throws ParserConfigurationException{
    DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
    DocumentBuilder builder;
    builder=factory.newDocumentBuilder();
    DOMImplementation domImpl=builder.getDOMImplementation();
    Document document=domImpl.createDocument("",root_name,null);
    return document;
  }
  /**
   * Writes the document to os as indented XML; the stream is not closed here.
   */
  static public void SaveXmlDocument(OutputStream os,Document document)throws TransformerException{
    Transformer transformer=TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
    transformer.setOutputProperty(OutputKeys.METHOD,"xml");
    Source source=new DOMSource(document);
    Result result=new StreamResult(os);
    transformer.transform(source,result);
  }
}
