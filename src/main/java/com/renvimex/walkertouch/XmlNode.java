/*
 * Holds one element of a parsed XML tree (name, text value, attributes, parent and children) and
 * offers slash-separated path queries over it. A path step "name#n" picks the n-th same-named
 * child, counting from 0, and a trailing "@attr" reads an attribute. getPathNode collects nodes,
 * getPathString reads a value with a default, and getPathNodeMatch filters collected nodes by a
 * value. The attribute map must be non-null, because the attribute readers and isEmpty use it
 * directly.
 */
package com.renvimex.walkertouch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class XmlNode
{
	public String name;
	public String value;
	public HashMap<String,String> attribute;
	public XmlNode parent;
	public XmlNode child[];
	
	public String getAttribute( String key, String def ) {
		if( !this.attribute.containsKey(key) ) return def;
		return this.attribute.get(key);
	}
	
	/**
	 * The search is depth first in child order: each child is checked before its descendants, so
	 * results appear in document order.
	 */
	private void getChild_sub( ArrayList<XmlNode> list, String name, XmlNode node, boolean getall )
	{
		if( node.child == null ) return;
		
		for( XmlNode child : node.child ) {
			if( child.name.equals(name) ) {
				list.add(child);
			}
			if( getall ) {
				getChild_sub( list, name, child, true );
			}
		}
	}
	
	/**
	 * Returns an empty array, never null, when nothing matches. When subdir is true, matching
	 * descendants at every depth are collected; otherwise only direct children are checked.
	 */
	public XmlNode[] getChild( String name, boolean subdir )
	{
		if( this.child == null ) {
			return new XmlNode[0];
		}
		
		ArrayList<XmlNode> list = new ArrayList<XmlNode>();
		getChild_sub( list, name, this, subdir );
		return list.toArray( new XmlNode[0] );
	}
	
	public XmlNode[] getChild( String name )
	{
		return getChild( name, true );
	}
	
	public XmlNode getPathNodeFirst( String query )
	{
		XmlNode nodearray[] = getPathNode( query );
		if( nodearray == null || nodearray.length == 0) return null;
		return nodearray[0];
	}
	
	/**
	 * For example, "a/b#1/c" takes the first "a", then the second "b" under it, then all "c"
	 * children of that "b". The method returns null when any step finds nothing.
	 */
	public XmlNode[] getPathNode( String query )
	{
		String nodesplit[] = query.split("/");
		XmlNode mynode = this;
		
		for( int i=0; i<nodesplit.length; ++i ) {
			if( mynode == null ) return null;
			if( mynode.child == null ) return null;
			
			String node = nodesplit[i];
			ArrayList<XmlNode> findnode = new ArrayList<XmlNode>();
			XmlNode findnode1st = null;
			int countcheck;
			
			// 指定されたインデックスモード
			int sep1 = node.indexOf('#');
			if( sep1 == -1 ) {
				// Intermediate steps without '#' follow only the first match, because the path
				// must continue from a single node.
				countcheck = 0;	// 最初に一致したものを１つだけ
				if( i == (nodesplit.length-1) ) {
					countcheck = -1;	// 最後は一致したものをすべて抽出
				}
			} else {
				// "#n" skips n earlier matches and also applies on the last step, which then
				// returns a single node instead of all matches.
				countcheck = Integer.valueOf(node.substring(sep1+1));
				node = node.substring(0,sep1);
			}
			
			// nodeと一致するものを探す
			for( XmlNode child : mynode.child ) {
				if( child.name.equals(node) ) {
					if( countcheck == -1 ) {
						findnode.add(child);
						continue;
					}
					
					if( countcheck == 0 ) {
						findnode1st = child;
						break;
					} else {
						--countcheck;
					}
				}
			}
			
			if( findnode1st != null ) {
				findnode.add(findnode1st);
			}
			
			// 最後の場合
			if( i == (nodesplit.length-1) ) {
				if( findnode.size() == 0 ) {
					return null;
				}
				return findnode.toArray( new XmlNode[0] );
			}
			
			// 次
			mynode = findnode1st;
		}
		
		return null;
	}

	/**
	 * For example, "a/b@id" with "x" returns the first "b" under "a" whose id attribute is "x";
	 * without '@', the node's text value is compared instead.
	 */
	public XmlNode getPathNodeMatch( String query, String selectValue )
	{
		int sep = query.indexOf('@');
		if( sep != -1 ) {
			String path = query.substring(0,sep);
			String attr = query.substring(sep+1,query.length());
			
			XmlNode nodearray[] = getPathNode( path );
			if( nodearray == null ) return null;
			
			for( XmlNode node : nodearray ) {
				String value = node.getPathString( "@" + attr, "" );
				if( value.equals(selectValue) ) {
					return node;
				}
			}
			
		} else {
			
			XmlNode nodearray[] = getPathNode( query );
			if( nodearray == null ) return null;
			
			for( XmlNode node : nodearray ) {
				if( node.value != null && node.value.equals(selectValue) ) {
					return node;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Unlike getPathNode, every step takes only the first or "#n" match, and any missing node
	 * returns def.
	 */
	public String getPathString( String query, String def )
	{
		String nodesplit[] = query.split("/");
		XmlNode mynode = this;
		
		for( int i=0; i<nodesplit.length; ++i ) {
			String node = nodesplit[i];
			XmlNode findnode = null;
			
			// 属性指定を除く
			int tmpIndex = node.indexOf('@');
			// The attribute part is removed before matching names, but tmpIndex is kept so that
			// the last step can extract the attribute name from the original text.
			if( tmpIndex != -1 ) node = node.substring(0,tmpIndex);
			
			// 指定されたインデックスモード
			int sep1 = node.indexOf('#');
			int countcheck;
			
			if( sep1 == -1 ) {
				countcheck = 0;
			} else {
				countcheck = Integer.valueOf(node.substring(sep1+1));
				node = node.substring(0,sep1);
			}
			
			// 空行はスキップ
			if( node.length() <= 0 ) continue;
			
			// nodeと一致するものを探す
			if( mynode.child == null ) return def;
			for( XmlNode child : mynode.child ) {
				if( child.name.equals(node) ) {
					if( countcheck == 0 ) {
						findnode = child;
						break;
					} else {
						--countcheck;
					}
				}
			}
			if( findnode == null ) return def;
			
			// 最後の場合
			if( i == (nodesplit.length-1) ) {
				if( nodesplit[nodesplit.length-1].indexOf('@') == -1 ) return findnode.value;
				String attr = nodesplit[nodesplit.length-1].substring(tmpIndex+1);
				return findnode.getAttribute(attr,def);
			}
			
			// 次
			mynode = findnode;
		}

		// 最後にノード名がない場合（例えば "" や "@attr" ）
		if( nodesplit.length > 0 ) {
			int sep = nodesplit[nodesplit.length-1].indexOf('@');
			if( sep == -1 ) return mynode.value;
			return mynode.getAttribute( nodesplit[nodesplit.length-1].substring(sep+1), def );
		} else {
			return def;
		}
	}

	/**
	 * A node is empty when every attribute value is a zero-length string, its text is null or
	 * blank, and every child is itself empty, checked recursively.
	 */
	public boolean isEmpty() {
		if( this.attribute.size() != 0 ) {
			for( Map.Entry<String,String> s : this.attribute.entrySet() ) {
				if( s.getValue().length() != 0 ) {
					return false;
				}
			}
		}
		if( this.value != null && this.value.trim().length() > 0 ) {
			return false;
		}
		if( this.child != null ) {
			for( XmlNode node : this.child ) {
				if( !node.isEmpty() ) return false;
			}
		}
		return true;
	}
}
